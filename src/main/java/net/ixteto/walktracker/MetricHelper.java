/*
 * Converts metric values to imperial by multiplying by fixed factors; for example, 10 km gives
 * about 6.21 miles and 2 m about 6.56 feet.
 */
package net.ixteto.walktracker;

public final class MetricHelper {

    private static final float KM_IN_MILE = 0.621371f;
    private static final float METER_IN_FEET = 3.2808f;

    private MetricHelper() {
        // Hide constructor.
    }

    public static float convertKmToMile(final float km) {
        return km*KM_IN_MILE;
    }

    public static float convertMetersToFeet(final float meter) {
        return meter*METER_IN_FEET;
    }
}
