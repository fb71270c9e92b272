/*
 * Immutable result that holds a total distance, duration and cumulative elevation gain and loss,
 * and derives the average speed from the first two.
 */
package net.ixteto.walktracker.domain;

public class CalculatedTotalDistanceDuration
{
    private final float distanceInMeters;
    private final double durationInMillisec;
    private final double cumulativeElevationGainInMeters;
    private final double cumulativeElevationLossInMeters;

    public CalculatedTotalDistanceDuration(
            float distanceInMeters,
            double durationInMillisec,
            double cumulativeElevationGainInMeters,
            double cumulativeElevationLossInMeters)
    {
        this.distanceInMeters = distanceInMeters;
        this.durationInMillisec = durationInMillisec;
        this.cumulativeElevationGainInMeters = cumulativeElevationGainInMeters;
        this.cumulativeElevationLossInMeters = cumulativeElevationLossInMeters;
    }

    public float getDistanceInMeters()
    {
        return distanceInMeters;
    }

    public double getDurationInMillisec()
    {
        return durationInMillisec;
    }

    /**
     * Distance divided by duration in float, for example 1000 m over 500000 ms gives 0.002 m/ms,
     * which is 7.2 km/h. A zero or negative duration gives 0 instead of dividing.
     */
    public float getAverageSpeedInMetersPerMillisec()
    {
        float avg = 0;
        if (durationInMillisec > 0)
            avg = (distanceInMeters / ((float)durationInMillisec));
        return avg;
    }

    public double getCumulativeElevationGainInMeters()
    {
        return this.cumulativeElevationGainInMeters;
    }

    public double getCumulativeElevationLossInMeters()
    {
        return this.cumulativeElevationLossInMeters;
    }
}
