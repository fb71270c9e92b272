package net.ixteto.walktracker.domain;

/**
 * Settings for one recorded trip. The profile sets the speed range a fix must lie in (km/h,
 * both bounds inclusive) and the Kalman filter's Q (metres per second): the faster the profile,
 * the wider the range and the more the position may change between fixes.
 */
public class TrackingSettings
{
    public enum Profile
    {
        walking(0, 15, 3),
        running(0, 30, 5),
        cycling(0, 60, 10),
        touring(0, 200, 30);

        private final float minimalSpeed;
        private final float maximumSpeed;
        private final float kalmanLatLongQ;

        Profile(float minimalSpeed, float maximumSpeed, float kalmanLatLongQ)
        {
            this.minimalSpeed = minimalSpeed;
            this.maximumSpeed = maximumSpeed;
            this.kalmanLatLongQ = kalmanLatLongQ;
        }
    }

    public static final Profile DEFAULT_TRACKING_PROFILE = Profile.walking;

    private boolean displayInMiles;

    /**
     * Same values as SettingsUtils' defaults; kept when a stored preference can't be parsed.
     */
    private int notificationIntervalInMeters = 5000;

    private float minimalAccuracy = 30;

    private Profile profile = DEFAULT_TRACKING_PROFILE;

    public void initProfile(Profile profile)
    {
        this.profile = profile;
    }

    public Profile getProfile()
    {
        return profile;
    }

    public boolean isDisplayInMiles()
    {
        return displayInMiles;
    }

    public void setDisplayInMiles(boolean displayInMiles)
    {
        this.displayInMiles = displayInMiles;
    }

    public int getNotificationIntervalInMeters()
    {
        return notificationIntervalInMeters;
    }

    public void setNotificationIntervalInMeters(int notificationIntervalInMeters)
    {
        this.notificationIntervalInMeters = notificationIntervalInMeters;
    }

    public float getMinimalAccuracy()
    {
        return minimalAccuracy;
    }

    public void setMinimalAccuracy(float minimalAccuracy)
    {
        this.minimalAccuracy = minimalAccuracy;
    }

    public float getMinimalSpeed()
    {
        return profile.minimalSpeed;
    }

    public float getMaximumSpeed()
    {
        return profile.maximumSpeed;
    }

    public float getKalmanLatLongQ()
    {
        return profile.kalmanLatLongQ;
    }

    @Override
    public String toString()
    {
        return "TrackingSettings{" +
                "profile=" + profile +
                ", displayInMiles=" + displayInMiles +
                ", notificationIntervalInMeters=" + notificationIntervalInMeters +
                ", minimalAccuracy=" + minimalAccuracy +
                ", minimalSpeed=" + getMinimalSpeed() +
                ", maximumSpeed=" + getMaximumSpeed() +
                ", kalmanLatLongQ=" + getKalmanLatLongQ() +
                '}';
    }
}
