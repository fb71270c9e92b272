/*
 * A single position sample with latitude, longitude, altitude and time, plus per-point distance
 * fields that callers fill in with setters. It can be built empty, from raw values, or from an
 * Android Location. PointType converts to and from its stored integer, and AltitudeSource records
 * where the altitude came from, GPS by default.
 */
package net.ixteto.walktracker.domain;

import android.location.Location;

public class Point
{
    public enum PointType
    {
        INTERNAL_MANUAL(0),
        IMPORTED(1),
        INTERNAL_AUTOMATIC(2);

        public final int value;
        PointType(int value)
        {
            this.value = value;
        }

        /**
         * Returns null for an unknown int, just as BasicTrip.SourceType.valueOf does.
         */
        public static PointType valueOf(int value)
        {
            for (PointType type : values())
                if (type.value == value)
                    return type;

            return null;
        }
    }

    // Source of the altitude information
    public enum AltitudeSource
    {
        GPS,
        WEBSERVICE
    }

    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * GPS is the default, so only a caller that sets WEBSERVICE changes it.
     */
    private AltitudeSource altitudeSource = AltitudeSource.GPS;
    private double timeAtPoint;
    /**
     * Neither distance field is set by any constructor; both stay 0 until their setters are
     * called.
     */
    private double distanceFromLastPoint;
    private double distanceAtPoint;
    private PointType pointType;

    /**
     * Leaves every number at 0 and pointType null.
     */
    public Point()
    {
        // Nothing to do
    }

    public Point(double latitude, double longitude, double altitude, double timeAtPoint)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.altitudeSource = AltitudeSource.GPS;
        // pointType is not set here, so it stays null until setPointType is called.
        this.timeAtPoint = timeAtPoint;
    }

    /**
     * The Location's time in milliseconds is widened to double when it is stored as timeAtPoint.
     */
    public Point(Location location)
    {
        this(location.getLatitude(),
                location.getLongitude(),
                location.getAltitude(),
                location.getTime());
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public double getAltitude()
    {
        return altitude;
    }

    public void setAltitude(double altitude)
    {
        this.altitude = altitude;
    }

    public double getTimeAtPoint()
    {
        return timeAtPoint;
    }

    public void setTimeAtPoint(double timeAtPoint)
    {
        this.timeAtPoint = timeAtPoint;
    }

    public double getDistanceFromLastPoint()
    {
        return distanceFromLastPoint;
    }

    public void setDistanceFromLastPoint(double distanceFromLastPoint)
    {
        this.distanceFromLastPoint = distanceFromLastPoint;
    }

    public double getDistanceAtPoint()
    {
        return distanceAtPoint;
    }

    public void setDistanceAtPoint(double distanceAtPoint)
    {
        this.distanceAtPoint = distanceAtPoint;
    }

    public PointType getPointType()
    {
        return pointType;
    }

    public void setPointType(PointType pointType)
    {
        this.pointType = pointType;
    }

    public AltitudeSource getAltitudeSource()
    {
        return altitudeSource;
    }

    public void setAltitudeSource(AltitudeSource altitudeSource)
    {
        this.altitudeSource = altitudeSource;
    }

    @Override
    public String toString()
    {
        // Prints longitude before latitude, the reverse of the order used by the constructor.
        return longitude + " - " + latitude;
    }
}
