/*
 * Builds display text for trips: a name made of date, distance in km or miles and an optional
 * end-location name, and a TripDetails summary of the trip being tracked now. For the summary it
 * loads the current trip's points from the data source and takes its figures from TripHelper and
 * TripDurationHelper.
 */
package net.ixteto.walktracker.trip;

import android.content.Context;

import java.util.List;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.domain.TripDetails;
import net.ixteto.walktracker.managers.track.TrackManager;

public final class TripUtil {
	// Internal constructor.
    private TripUtil() {}

    public static final long DIFFICULTY_LEVEL_LOW  = 20L;
    public static final long DIFFICULTY_LEVEL_HIGH = 40L;

    /**
     * A null trip gives an empty string; otherwise the result looks like "<date> | 5.3 km |
     * <place>", with the date separator left out when the date is empty.
     */
    public static String createTripName(final Context context, final Trip trip, final boolean includeLocatioName, final boolean useMilesImperialSystem) {
		String result = "";
		
		if(trip!=null) {
			float distance = trip.getDistanceInKilometers();
			if(useMilesImperialSystem) {
				distance = MetricHelper.convertKmToMile(distance);
			}
			final String distanceStr = TripHelper.DISTANCE_FORMAT.format(distance) 
					+ " " + context.getString(useMilesImperialSystem ? R.string.chart_miles : R.string.chart_km);

			result = trip.getDateTime();
			if (!result.isEmpty()) {
				result += " | ";
			}
			result += distanceStr;

			if (includeLocatioName
					&& trip.getEndPointFriendlyName() != null
					&& !trip.getEndPointFriendlyName().isEmpty()) {
				result += " | " + trip.getEndPointFriendlyName();
			}
		}
		
		return result;
	}

    public static TripDetails createTripDetails(final Context context, TrackManager trackManager, final PointsDataSource pointsDataSrouce) {
        final TripDetails details = new TripDetails();

        // When not tracking, or when the trip has fewer than two points, the returned TripDetails
        // has none of its fields set.
        if (trackManager.isTracking()) {
            TripHelper trip = null;
            List<Point> points = null;

            final int currentTripID = trackManager.getTripId();

            points = pointsDataSrouce.getPoints(currentTripID);

            if (TripHelper.isValidTrip(points)) {
                trip = new TripHelper(points);

                details.setNumberOfPoints(points.size());
                details.setId(currentTripID);

                // The double duration is truncated to whole milliseconds before being split into
                // hours, minutes and seconds.
                final TripDurationHelper durationHelper = new TripDurationHelper(trip.getDurationInMillisec());
                details.setDuration(durationHelper.getTripDuration().toString());
                details.setDurationShortString(durationHelper.getTripDuration().getAsShortString());

                // Units follow the user's mile preference.
                if (!SettingsUtils.parseFromPreferencesUseMile(context)) {
                    details.setDistance(TripHelper.DISTANCE_FORMAT.format(trip.getDistanceInKilometers())
                            + " " + context.getString(R.string.chart_km));
                    details.setSpeed(TripHelper.DISTANCE_FORMAT.format(trip.getAverageSpeedinKilometersPerHour()) +
                            " " + context.getString(R.string.chart_km_h));
                } else {
                    details.setDistance(TripHelper.DISTANCE_FORMAT.format(MetricHelper.convertKmToMile(trip.getDistanceInKilometers()))
                            + " " + context.getString(R.string.chart_miles));
                    // Speed uses the same km-to-mile conversion as distance, because the per-hour
                    // part of the unit does not change.
                    details.setSpeed(TripHelper.DISTANCE_FORMAT.format(MetricHelper.convertKmToMile(trip.getAverageSpeedinKilometersPerHour())) +
                            " " + context.getString(R.string.chart_miles_h));
                }
            }
        }

        return details;
    }
}
