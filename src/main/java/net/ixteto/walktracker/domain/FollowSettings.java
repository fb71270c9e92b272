/*
 * A mutable set of route-following options: a miles display flag, an accuracy threshold, several
 * integer distances and thresholds, a window size and a skip limit. The values are stored exactly
 * as set, with no range or consistency checks. Fields never set keep Java's defaults of false and
 * 0.
 */
package net.ixteto.walktracker.domain;

public class FollowSettings
{
    private boolean displayInMiles;

    private float minimalAccuracy;

    private int interpolationDistanceMax;

    private int halfRangeFindNearestPoint;

    private int onrouteDistanceThreshold;

    private int onrouteBearingThreshold;

    private int onrouteWindowSize;

    /**
     * The explicit 0 is the same value Java would assign anyway.
     */
    private int notificationMaxSkip = 0;

    private int bearingMaxStdDev;

    public int getInterpolationDistanceMax()
    {
        return interpolationDistanceMax;
    }

    /**
     * Accepts any int, including negative values.
     */
    public void setInterpolationDistanceMax(int interpolationDistanceMax)
    {
        this.interpolationDistanceMax = interpolationDistanceMax;
    }

    public int getHalfRangeFindNearestPoint()
    {
        return halfRangeFindNearestPoint;
    }

    public void setHalfRangeFindNearestPoint(int halfRangeFindNearestPoint)
    {
        this.halfRangeFindNearestPoint = halfRangeFindNearestPoint;
    }

    public boolean isDisplayInMiles()
    {
        return displayInMiles;
    }

    public void setDisplayInMiles(boolean displayInMiles)
    {
        this.displayInMiles = displayInMiles;
    }

    public int getOnrouteBearingThreshold()
    {
        return onrouteBearingThreshold;
    }

    public void setOnrouteBearingThreshold(int onrouteBearingThreshold)
    {
        this.onrouteBearingThreshold = onrouteBearingThreshold;
    }

    public float getMinimalAccuracy()
    {
        return minimalAccuracy;
    }

    /**
     * Stored as a float, unlike the other numeric settings, which are ints.
     */
    public void setMinimalAccuracy(float minimalAccuracy)
    {
        this.minimalAccuracy = minimalAccuracy;
    }

    public int getOnrouteDistanceThreshold()
    {
        return onrouteDistanceThreshold;
    }

    public void setOnrouteDistanceThreshold(int onrouteDistanceThreshold)
    {
        this.onrouteDistanceThreshold = onrouteDistanceThreshold;
    }

    public int getOnrouteWindowSize()
    {
        return onrouteWindowSize;
    }

    public void setOnrouteWindowSize(int onrouteWindowSize)
    {
        this.onrouteWindowSize = onrouteWindowSize;
    }

    public int getNotificationMaxSkip()
    {
        return notificationMaxSkip;
    }

    /**
     * Like the other setters, this only stores the value, so any limits must be enforced by
     * whoever reads it.
     */
    public void setNotificationMaxSkip(int notificationMaxSkip)
    {
        this.notificationMaxSkip = notificationMaxSkip;
    }

    public int getBearingMaxStdDev()
    {
        return bearingMaxStdDev;
    }

    public void setBearingMaxStdDev(int bearingMaxStdDev)
    {
        this.bearingMaxStdDev = bearingMaxStdDev;
    }

    /**
     * Lists all nine fields, with bearingMaxStdDev before notificationMaxSkip, which is not the
     * order they are declared in.
     */
    @Override
    public String toString()
    {
            return "FollowSettings{" +
                "displayInMiles=" + displayInMiles +
                ", minimalAccuracy=" + minimalAccuracy +
                ", interpolationDistanceMax=" + interpolationDistanceMax +
                ", halfRangeFindNearestPoint=" + halfRangeFindNearestPoint +
                ", onrouteDistanceThreshold=" + onrouteDistanceThreshold +
                ", onrouteBearingThreshold=" + onrouteBearingThreshold +
                ", onrouteWindowSize=" + onrouteWindowSize +
                ", bearingMaxStdDev=" + bearingMaxStdDev +
                ", notificationMaxSkip=" + notificationMaxSkip +
                '}';
    }
}
