/*
 * Extends the basic trip with mutable summary fields that callers set one by one after
 * construction. Elevation gain, elevation loss and difficulty start at -1, and the availability
 * check treats any value above -1 as known. The wiki eligibility check combines the inherited
 * source type with the distance field, so it depends on setDistanceInKilometers having been
 * called.
 */
package net.ixteto.walktracker.domain;

/**
 * A trip summary as stored in the trips table: the basic trip plus the values derived from its
 * points. Elevation gain/loss and difficulty are -1 until they are known.
 */
public class Trip extends BasicTrip
{
    private String tripName;
    private double durationInMillisec;
    private String endPointFriendlyName;
    private float distanceInKilometers;
    private double averageSpeedinKilometersPerHour;
    /**
     * -1 is the unset value for gain; 0 is a real, known gain of no metres.
     */
    private double cumulativeElevationGainInMeters = -1;
    private double cumulativeElevationLossInMeters = -1;
    /**
     * Stays at -1 until setDifficulty runs, like the elevation fields.
     */
    private double difficulty = -1;

    public Trip(BasicTrip basicTrip)
    {
        // Only the five inherited fields are copied; all summary fields start at their defaults,
        // including -1 for gain, loss and difficulty.
        this(basicTrip.getId(), basicTrip.getSourceType(), basicTrip.getEndPointTime(),
                basicTrip.getEndPointLatitude(), basicTrip.getEndPointLongitude());
    }

    public Trip(int id, SourceType sourceType, double endPointTime,
                double endPointLatitude, double endPointLongitude)
    {
        super(id, sourceType, endPointTime, endPointLatitude, endPointLongitude);
    }

    public String getTripName()
    {
        return tripName;
    }

    public void setTripName(String tripName)
    {
        this.tripName = tripName;
    }

    public double getDurationInMillisec()
    {
        return durationInMillisec;
    }

    public void setDurationInMillisec(double durationInMillisec)
    {
        this.durationInMillisec = durationInMillisec;
    }

    public String getEndPointFriendlyName()
    {
        return endPointFriendlyName;
    }

    public void setEndPointFriendlyName(String endPointFriendlyName)
    {
        this.endPointFriendlyName = endPointFriendlyName;
    }

    public float getDistanceInKilometers()
    {
        return distanceInKilometers;
    }

    public void setDistanceInKilometers(float distanceInKilometers)
    {
        this.distanceInKilometers = distanceInKilometers;
    }

    public double getAverageSpeedinKilometersPerHour()
    {
        return averageSpeedinKilometersPerHour;
    }

    public void setAverageSpeedinKilometersPerHour(double averageSpeedinKilometersPerHour)
    {
        this.averageSpeedinKilometersPerHour = averageSpeedinKilometersPerHour;
    }

    public double getCumulativeElevationGainInMeters()
    {
        return cumulativeElevationGainInMeters;
    }

    public void setCumulativeElevationGainInMeters(double cumulativeElevationGainInMeters)
    {
        this.cumulativeElevationGainInMeters = cumulativeElevationGainInMeters;
    }

    public double getCumulativeElevationLossInMeters()
    {
        return cumulativeElevationLossInMeters;
    }

    public void setCumulativeElevationLossInMeters(double cumulativeElevationLossInMeters)
    {
        this.cumulativeElevationLossInMeters = cumulativeElevationLossInMeters;
    }

    public double getDifficulty()
    {
        return difficulty;
    }

    public void setDifficulty(double difficulty)
    {
        this.difficulty = difficulty;
    }

    /**
     * -1 marks a missing elevation gain, as TripHelper does.
     */
    public boolean isCumulativeElevationGainInMetersAvailable()
    {
        // Any value above -1 counts: 0.0 is available and -1.0 is not. Loss and difficulty have no
        // such check.
        return cumulativeElevationGainInMeters > -1;
    }

    /**
     * Only trips the app recorded itself, with a distance, are shared at the wiki.
     */
    public boolean isTripEligibleToShareAtWiki()
    {
        // Calling equals on the constants keeps a null source type from throwing; it just yields
        // false. An INTERNAL_MANUAL trip of 0.0 km is not eligible, while one of 0.1 km is.
        return (SourceType.INTERNAL_MANUAL.equals(getSourceType()) || SourceType.INTERNAL_AUTOMATIC.equals(getSourceType()))
                && distanceInKilometers > 0;
    }

    @Override
    public String toString() {
        // The inherited fields are appended inside this class's braces, after its own.
        return "Trip{" +
                "tripName='" + tripName + '\'' +
                ", durationInMillisec=" + durationInMillisec +
                ", endPointFriendlyName='" + endPointFriendlyName + '\'' +
                ", distanceInKilometers=" + distanceInKilometers +
                ", averageSpeedinKilometersPerHour=" + averageSpeedinKilometersPerHour +
                ", cumulativeElevationGainInMeters=" + cumulativeElevationGainInMeters +
                ", cumulativeElevationLossInMeters=" + cumulativeElevationLossInMeters +
                ", difficulty=" + difficulty +
                ", " + super.toString() +
                '}';
    }
}
