package net.ixteto.walktracker.managers.track;

/**
 * Simple Kalman filter to smooth latitude/longitude measurements.
 */
class KalmanLatLong {
    /**
     * Floor for the measurement accuracy, so that the initial variance is never zero.
     */
    private static final float MIN_ACCURACY = 1;

    private final float qMetresPerSecond;
    private long timestampMilliseconds;
    private double lat;
    private double lng;
    private float variance; // P matrix.  Negative means object uninitialised.  NB: units irrelevant, as long as same units used throughout

    KalmanLatLong(final float q_metres_per_second) {
        this.qMetresPerSecond = q_metres_per_second;
        variance = -1;
    }

    long getTimestampMilliseconds() {
        return timestampMilliseconds;
    }

    double getLat() {
        return lat;
    }

    double getLng() {
        return lng;
    }

    public float getAccuracy() {
        // Before the first process call, variance is -1 and this returns NaN.
        return (float) Math.sqrt(variance);
    }

    /**
     * Process the coordinates, calculate the new variance and store it
     * @param lat_measurement_degrees The latitude in degrees
     * @param lng_measurement The longitude in degrees
     * @param accuracy The accuracy of the measurement in meters.
     * @param timestampMilliseconds The timestamp of the measurement in milliseconds
     */
    void process(final double lat_measurement_degrees, final double lng_measurement, final float accuracy, final long timestampMilliseconds) {
        float acc = accuracy;
        if (acc < MIN_ACCURACY) {
            acc = MIN_ACCURACY;
        }
        if (variance < 0) {
            // if variance < 0, object is unitialised, so initialise with current values
            this.timestampMilliseconds = timestampMilliseconds;
            lat = lat_measurement_degrees;
            lng = lng_measurement;
            // For example, an accuracy of 4 m starts the variance at 16.
            variance = acc * acc;
        } else {
            // else apply Kalman filter methodology
            final long duration = timestampMilliseconds - this.timestampMilliseconds;
            // An equal or older timestamp neither grows the variance nor moves the stored time
            // backwards.
            if (duration > 0) {
                // time has moved on, so the uncertainty in the current position increases
                variance += duration * qMetresPerSecond * qMetresPerSecond / 1000;
                this.timestampMilliseconds = timestampMilliseconds;
                // TO DO: USE VELOCITY INFORMATION HERE TO GET A BETTER ESTIMATE OF CURRENT POSITION
            }

            // Kalman gain matrix K = Covarariance * Inverse(Covariance + MeasurementVariance)
            // NB: because K is dimensionless, it doesn't matter that variance has different units to lat and lng
            final float k = variance / (acc * acc + variance);
            // apply K
            lat += k * (lat_measurement_degrees - lat);
            lng += k * (lng_measurement - lng);
            // new Covarariance  matrix is (IdentityMatrix - K) * Covarariance
            variance = (1 - k) * variance;
        }
    }
}
