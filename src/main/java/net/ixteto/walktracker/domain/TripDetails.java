/*
 * A mutable holder of display-ready texts and counters for one trip. The texts start empty rather
 * than null, so they can be shown before any setter runs.
 */
package net.ixteto.walktracker.domain;

/**
 * The figures of the trip being recorded, as shown while tracking. The texts stay empty until
 * the trip has enough points.
 */
public class TripDetails
{
    /**
     * Starts at 0, the same as id, until the setters run.
     */
    private int numberOfPoints;
    private int id;
    /**
     * The empty defaults keep getters from returning null unless a caller sets null explicitly.
     */
    private String duration = "";
    private String durationShortString = "";
    private String distance = "";
    private String speed = "";

    public int getNumberOfPoints()
    {
        return numberOfPoints;
    }

    public void setNumberOfPoints(int numberOfPoints)
    {
        this.numberOfPoints = numberOfPoints;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getDuration()
    {
        return duration;
    }

    /**
     * Takes preformatted text; no parsing or checks are done here.
     */
    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public String getDurationShortString()
    {
        return durationShortString;
    }

    public void setDurationShortString(String durationShortString)
    {
        this.durationShortString = durationShortString;
    }

    public String getDistance()
    {
        return distance;
    }

    public void setDistance(String distance)
    {
        this.distance = distance;
    }

    public String getSpeed()
    {
        return speed;
    }

    public void setSpeed(String speed)
    {
        this.speed = speed;
    }
}
