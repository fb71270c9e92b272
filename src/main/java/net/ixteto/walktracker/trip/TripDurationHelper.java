/*
 * Splits a millisecond duration into whole hours, minutes and seconds and wraps them in a
 * TripTime, which getTripDuration builds on first call and then returns from cache.
 */
package net.ixteto.walktracker.trip;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import net.ixteto.walktracker.domain.TripTime;

public class TripDurationHelper {
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    private final long durationInMillisec;

    private TripTime tripTime = null;

    private TripDurationHelper(final long durationInMillisec) {
        this.durationInMillisec = durationInMillisec;
    }

    /**
     * The double is truncated toward zero to whole milliseconds, so 1500.9 becomes 1500.
     */
    public TripDurationHelper(final double duration) {
        this((long) duration);
    }

    private TripTime calculateHumanValues() {
        long durationInMillisec = this.durationInMillisec;

        final long hours = TimeUnit.MILLISECONDS.toHours(durationInMillisec);
        // Remaining from hours conversion.
        durationInMillisec = durationInMillisec - (1000 * 60 * 60 * hours);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillisec);
        // Remaining from minutes conversion.
        durationInMillisec = durationInMillisec - (1000 * 60 * minutes);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMillisec);

        return new TripTime(this.durationInMillisec, hours, minutes, seconds);
    }

    public TripTime getTripDuration() {
        if (tripTime == null) {
            tripTime = calculateHumanValues();
        }

        return tripTime;
    }
}
