package net.ixteto.walktracker.managers.track;

import android.location.Location;
import android.util.Log;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.db.LocationStatistics;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.TrackingSettings;
import net.ixteto.walktracker.googleapi.WearComms;

/**
 * The manager to control/administer the tracking process. Provides thread-safe updates
 */
public class TrackManager {
    /**
     * tripId holds this value whenever no trip is active, and isTracking depends on it.
     */
    public static final int NOT_TRACKING_TRACK_ID = -1; // The trip id used while not tracking
    private static final String TAG = "TrackManager";
    /**
     * One shared instance, created on the first getInstance call.
     */
    private static TrackManager instance = null;

    // The airDistance between two consecutive points before a new trip should start.
    public static final int MAXIMUM_DISTANCE_BETWEEN_POINTS = 1000;

    private PointsDataSource pointsDataSource;                      // The database connection
    private int tripId;                                             // The unique identifier for all points added to one trip. So all points for a track get the same identifier!),
    private KalmanLatLong kalmanLatLong;
    private TrackingSettings trackingSettings;
    private LocationStatistics locationStatisticsBeforeSpeedFilter1; // For the speed filter on the raw locations
    private LocationStatistics locationStatisticsBeforeSpeedFilter2; // For the speed filter on the estimated locations
    private boolean receivingLocationUpdatesNotificationSend;       // Keeps track if the notification is
                                                                    // send (so the feedback is given once)
    private Location lastEstimatedLocation = null;                  // To keep track if the user is
                                                                    // making a jump (just restarted application)
    private boolean paused = false;                                 // True when tracking is paused
    private WearComms wearComms;

    // For sending notifications when new distance levels are completed
    private Location previousLocation = null;
    private float nextNotificationDistance = 0F;
    private float distanceInMeters = 0F;

    private TrackManagerListener listener;
    private State state = State.STOPPED;
    private Origin originStart = Origin.MANUAL;

    private TrackManager() {
        // Starts out not tracking until startTrip assigns a trip id.
        tripId = NOT_TRACKING_TRACK_ID;
    }

    public static TrackManager getInstance() {
        if(instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public enum Origin {
        MANUAL,                  // Started by the user
        AUTOMATIC                // Started/Stopped automatically
    }

    public enum State {
        TRACKING,
        PAUSED,
        STOPPED
    }
    public interface TrackManagerListener {
        void onReceivedFirstLocationUpdate();
        void onCompletedDistance(final boolean displayInMiles, final float distance);
        void onStateChanged(final State newState, final Origin origin);
    }

    public State getState() {
        return state;
    }

    public void init(final PointsDataSource pointsDataSource) {
        this.pointsDataSource = pointsDataSource;
    }

    public void setListener(final TrackManagerListener listener) {
        this.listener = listener;
    }

    public void setWearComms(final WearComms wearComms) {
        this.wearComms = wearComms;
    }

    /**
     * The listener is only told about real changes. Setting the same state again is ignored.
     */
    private void changeState(final State newState, final Origin originStartEnd) {
        if(!newState.equals(this.state)) {
            this.state = newState;
            if(listener != null) {
                listener.onStateChanged(newState, originStartEnd);
            }
        }
    }

    /**
     * Start the trip that was configured in the settings (e.g. change state from STOP to TRIP
     * @param trackingSettings The settings used for the current trip
     * @param originStart The origin from where the track was started
     */
    public synchronized void startTrip(final TrackingSettings trackingSettings, final Origin originStart) {
        // Without init, only an error is logged and the state stays unchanged.
        if(pointsDataSource != null) {
            this.trackingSettings = trackingSettings;
            this.originStart = originStart;

            Log.i(TAG, trackingSettings.toString());

            // Per-trip state is rebuilt here, so the speed statistics and the filter start fresh.
            // The first fix then initialises the filter instead of blending with the last trip.
            locationStatisticsBeforeSpeedFilter1 = new LocationStatistics();
            locationStatisticsBeforeSpeedFilter2 = new LocationStatistics();
            kalmanLatLong = new KalmanLatLong(this.trackingSettings.getKalmanLatLongQ());
            tripId = pointsDataSource.getNewTripId();
            receivingLocationUpdatesNotificationSend = false;
            paused = false;

            // The first distance notification comes after one full interval.
            nextNotificationDistance = this.trackingSettings.getNotificationIntervalInMeters();
            distanceInMeters = 0;
            previousLocation = null;

            changeState(State.TRACKING, originStart);
        }
        else {
            Log.e(TAG, "startTrip - pointsDataSource not initialized");
        }
    }

    /**
     * Stop the current trip (e.g. change state to STOPPED)
     */
    public synchronized void stopTrip(final Origin originStartEnd) {
        // lastEstimatedLocation is kept across stop and start, so the first point of a new trip is
        // still checked for a jump against the previous trip's last point.
        paused = false;
        tripId = TrackManager.NOT_TRACKING_TRACK_ID;
        changeState(State.STOPPED, originStartEnd);
    }

    public synchronized boolean isTracking() {
        return tripId != TrackManager.NOT_TRACKING_TRACK_ID;
    }

    public synchronized int getTripId() {
        return tripId;
    }

    /**
     * The paused flag is stored even when no trip is active, but the state only changes during a
     * trip. startTrip clears the flag again.
     */
    public synchronized void setPaused(final boolean paused, final Origin originStartEnd) {
        this.paused = paused;
        if(tripId != NOT_TRACKING_TRACK_ID) {
            changeState(paused ? State.PAUSED : State.TRACKING, originStartEnd);
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized boolean isReceivingLocationUpdatesNotificationSend() {
        return receivingLocationUpdatesNotificationSend;
    }

    /**
     * When a new location is received, this is the method which will be executed.
     * @param location The new location
     */
    public synchronized void onLocationChanged(final Location location) {
        // When not tracking or paused, nothing is stored, but the location is still forwarded to
        // wearComms below.
        if (isTracking() && !paused) {
            if(pointsDataSource == null) {
                //TODO: How to protect TrackManager from being called with only getInstance()?
                throw new IllegalArgumentException("Not initialized");
            }

            // Notify the listener once that location updates are being received
            if(!receivingLocationUpdatesNotificationSend && listener != null) {
                // Set before the callback, once per trip. If no listener is set yet, the flag
                // stays false so a later listener still gets the call.
                receivingLocationUpdatesNotificationSend = true;
                listener.onReceivedFirstLocationUpdate();
            }

            // If new location was found, save locations to database
            // Filter the unwanted points by accuracy indicated by GPS chip
            // Filter the unwanted points by relation with previous points

            if (location.getAccuracy() < trackingSettings.getMinimalAccuracy()) {
                locationStatisticsBeforeSpeedFilter1.addLocation(location);

                final float currentSpeed = locationStatisticsBeforeSpeedFilter1.getCurrentSpeedInKilometersPerHour();
                // Both speed bounds are inclusive. This check uses the raw fix, before smoothing.
                if (currentSpeed >= trackingSettings.getMinimalSpeed() && currentSpeed <= trackingSettings.getMaximumSpeed()) {
                    kalmanLatLong.process(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());

                    // Create a new Location with the output of the Kalman filter.
                    final Location kalmanLocation = new Location("KalmanEstimatedLocation");
                    kalmanLocation.setLatitude(kalmanLatLong.getLat());
                    kalmanLocation.setLongitude(kalmanLatLong.getLng());
                    // The estimate carries the last timestamp the filter advanced to, not
                    // necessarily this fix's time.
                    kalmanLocation.setTime(kalmanLatLong.getTimestampMilliseconds());

                    // Kalman filters do not alter altitude, so just copy the original measurement's altitude.
                    kalmanLocation.setAltitude(location.getAltitude());

                    // Second speed check, on the smoothed positions, with the same bounds.
                    locationStatisticsBeforeSpeedFilter2.addLocation(kalmanLocation);
                    final float currentSpeed2 = locationStatisticsBeforeSpeedFilter2.getCurrentSpeedInKilometersPerHour();
                    //TODO: Remove the second time checking the same statistic?
                    //TODO: Perhaps change gain of the sensor if the speed is still too low/high?
                    if (currentSpeed2 >= trackingSettings.getMinimalSpeed() && currentSpeed2 <= trackingSettings.getMaximumSpeed()) {
                        // When the previous saved point is too far away, create a new trip
                        // This prevents the creation of a straight line in case the application was just started and the user was somewhere else when the app was closed the last time
                        if(lastEstimatedLocation != null && kalmanLocation.distanceTo(lastEstimatedLocation) > MAXIMUM_DISTANCE_BETWEEN_POINTS) {
                            tripId = pointsDataSource.getNewTripId();
                        }
                        // Only updated for points that passed every filter.
                        lastEstimatedLocation = kalmanLocation;

                        // The point type follows how the trip was started, not how it was last
                        // paused or resumed.
                        final Point.PointType type = Origin.MANUAL.equals(originStart) ? Point.PointType.INTERNAL_MANUAL : Point.PointType.INTERNAL_AUTOMATIC;
                        pointsDataSource.addNewPoint(new Point(kalmanLocation), tripId, type);

                        // Distance is accumulated only over accepted, smoothed points.
                        notifyCompletedDistance(kalmanLocation);
                    }
                }
            }
        }

        // The raw location is forwarded on every call, including filtered and paused ones.
        if(wearComms != null){
            wearComms.fireLocationChanged(location);
        }
    }

    private void notifyCompletedDistance(final Location location) {
        // With an interval of zero or less, or no listener, distance is not accumulated at all.
        if (trackingSettings.getNotificationIntervalInMeters() > 0 && listener != null)
        {
            if(previousLocation != null) {
                // Calculate the current distance and notify the user if a completed distance level was reached
                // Just notify once in case multiple levels are completed in one location update
                distanceInMeters += location.distanceTo(previousLocation);

                // At most one notification per update, and the threshold moves by only one
                // interval, so it catches up over later updates. For example, with an interval of
                // 1000 and a jump from 900 to 2100, it notifies now, next becomes 2000, and the
                // next update notifies again.
                if (distanceInMeters > nextNotificationDistance) {
                    nextNotificationDistance += trackingSettings.getNotificationIntervalInMeters();

                    // Metres to kilometres. For example, 2500 m gives 2.5 before any mile
                    // conversion.
                    final float distanceInKilometers = distanceInMeters / 1000;
                    final float distance = trackingSettings.isDisplayInMiles() ? MetricHelper.convertKmToMile(distanceInKilometers) : distanceInKilometers;
                    listener.onCompletedDistance(trackingSettings.isDisplayInMiles(), distance);
                }
            }
            previousLocation = location;
        }
    }
}
