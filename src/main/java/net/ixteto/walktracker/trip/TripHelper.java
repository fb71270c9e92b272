/*
 * Derives statistics from an ordered list of at least two points: bounding-box center, total
 * distance, summed duration, cumulative elevation gain and loss, average speed, a difficulty score
 * and a formatted date. The center and the distance, duration and elevation totals are computed on
 * first access and cached. The list is kept by reference, so the cached figures do not follow
 * later changes to it.
 */
package net.ixteto.walktracker.trip;

import android.location.Location;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import net.ixteto.walktracker.domain.CalculatedTotalDistanceDuration;
import net.ixteto.walktracker.domain.Point;

public class TripHelper {
	private final static String TAG = "TripHelper";

	public static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat("#.#");

	private final static int MINIMAL_NUMBER_OF_POINTS = 2;

	private final List<Point> points;
	private Point centerPoint = null;

	private CalculatedTotalDistanceDuration calculatedTotalDistanceDuration = null;

	public TripHelper(final List<Point> points) {
		// Rejecting null and lists with fewer than two points lets later code index the first and
		// last points and step through consecutive pairs without checks.
		if (!isValidTrip(points)) {
			throw new IllegalArgumentException("Points not set / not enough points.");
		}

		this.points = points;
	}

	public static boolean isValidTrip(final List<Point> points) {
		if (points != null
				&& points.size() >= MINIMAL_NUMBER_OF_POINTS) {
			return true;
		}
		return false;
	}

	public boolean isImported() {
		// The trip type is judged by the first point alone.
		if (points != null && !points.isEmpty() && Point.PointType.IMPORTED.equals(points.get(0).getPointType())) {
			return true;
		}
		return false;
	}

	public boolean isAutomatic() {
		if (points != null && !points.isEmpty() && Point.PointType.INTERNAL_AUTOMATIC.equals(points.get(0).getPointType())) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the midpoint of the bounding box, not the mean of the points: latitudes 10, 10, 10 and
	 * 20 give 15.
	 */
	private Point calculateCenter() {
		final Point result = new Point();
		double minLat = Double.MAX_VALUE;
		// -Double.MAX_VALUE is the most negative finite double, so the first point always replaces
		// it.
		double maxLat = -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE;

		for (final Point point : points) {

			if (point.getLatitude() < minLat) {
				minLat = point.getLatitude();
			}

			if (point.getLatitude() > maxLat) {
				maxLat = point.getLatitude();
			}

			if (point.getLongitude() < minLon) {
				minLon = point.getLongitude();
			}

			if (point.getLongitude() > maxLon) {
				maxLon = point.getLongitude();
			}
		}

		final double centerLat = (minLat + maxLat) / 2;
		final double centerLon = (minLon + maxLon) / 2;

		result.setLatitude(centerLat);
		result.setLongitude(centerLon);

		return result;
	}

	private CalculatedTotalDistanceDuration calculateTotalDistanceDuration() {
		float distanceInMeters = 0;
		float distanceMin = Float.MAX_VALUE;
		float distanceMax = 0;
		double timeMin = Double.MAX_VALUE;
		double timeMax = 0;
		double cumulativeElevationGainInMeters = 0;
		double cumulativeElevationLossInMeters = 0;

		Point prevPoint = points.get(0);
		// The last point at which an elevation change was counted; elevation and its horizontal
		// distance are measured from here, so small steps add up until they pass the threshold.
		Point prevSignificantPoint = prevPoint;
		double durationInMillisec = 0;
		boolean elevationAvailable = true;
		for (int i = 1; i < points.size(); i++) {
			final Point currentPoint = points.get(i);

			// These Location objects exist only for distanceTo; the provider strings are plain
			// labels.
			final Location locPrev = new Location("1");
			locPrev.setLatitude(prevPoint.getLatitude());
			locPrev.setLongitude(prevPoint.getLongitude());

			final Location locCurrent = new Location("2");
			locCurrent.setLatitude(currentPoint.getLatitude());
			locCurrent.setLongitude(currentPoint.getLongitude());

			final Location locPrevSignificantPoint = new Location("3");
			locPrevSignificantPoint.setLatitude(prevSignificantPoint.getLatitude());
			locPrevSignificantPoint.setLongitude(prevSignificantPoint.getLongitude());

			// Obtain distance and time between previous and current point
			float currentDistanceInMeters = locPrev.distanceTo(locCurrent);

			float currentDistanceInMetersElevation = locCurrent.distanceTo(locPrevSignificantPoint);

			double currentDurationInMillisec = 0;
			// A point without a timestamp (0 or less), or one right after such a point, adds no
			// duration.
			if (currentPoint.getTimeAtPoint() > 0 && prevPoint.getTimeAtPoint() > 0) {
				currentDurationInMillisec = currentPoint.getTimeAtPoint()
						- prevPoint.getTimeAtPoint();
			} else {
				currentDurationInMillisec = 0;
			}

			// Obtain elevation data
			double currentElevationInMeters = 0;
			// Elevation is used only when both the current and previous points have web service
			// altitude; a single pair failing this sets gain and loss to -1 for the whole trip.
			if (currentPoint.getAltitudeSource().equals(
					Point.AltitudeSource.WEBSERVICE)
					&& prevPoint.getAltitudeSource().equals(
							Point.AltitudeSource.WEBSERVICE)) {
				currentElevationInMeters = currentPoint.getAltitude() - prevSignificantPoint.getAltitude();
			} else {
				elevationAvailable = false;
			}

			// Obtain statistics
			if (currentDistanceInMeters < distanceMin) {
				distanceMin = currentDistanceInMeters;
			}
			if (currentDistanceInMeters > distanceMax) {
				distanceMax = currentDistanceInMeters;
			}

			if (currentDurationInMillisec < timeMin) {
				timeMin = currentDurationInMillisec;
			}
			if (currentDurationInMillisec > timeMax) {
				timeMax = currentDurationInMillisec;
			}

			// Obtain total
			distanceInMeters = distanceInMeters + currentDistanceInMeters;
			durationInMillisec = durationInMillisec
					+ currentDurationInMillisec;

			// Obtain cumulative elevation gain or loss
			if (Math.abs(currentElevationInMeters) > 9.0) {
				double grade = Double.MAX_VALUE;
				if (currentDistanceInMetersElevation > 0) {
					grade = currentElevationInMeters / currentDistanceInMetersElevation;
				}

				if (Math.abs(grade) < 0.4) {
					if(currentElevationInMeters > 0) {
						cumulativeElevationGainInMeters += currentElevationInMeters;
					} else if(currentElevationInMeters < 0) {
						// Loss is accumulated as a negative number.
						cumulativeElevationLossInMeters += currentElevationInMeters;
					}
					prevSignificantPoint = currentPoint;
				}
			}

			// Prepare for next run
			prevPoint = currentPoint;
		}

		// The per-pair minimum and maximum are only logged.
		Log.d(TAG, "Distance: [" + distanceMin + " - " + distanceMax + "]");
		Log.d(TAG, "Time: [" + timeMin + " - " + timeMax + "]");

		// -1 marks that elevation totals are unavailable; getDifficulty relies on this.
		if(!elevationAvailable) {
			cumulativeElevationGainInMeters = -1;
			cumulativeElevationLossInMeters = -1;
		}

		return new CalculatedTotalDistanceDuration(distanceInMeters,
				durationInMillisec, cumulativeElevationGainInMeters,
				cumulativeElevationLossInMeters);
	}

	private CalculatedTotalDistanceDuration getCalculatedTotalDistanceDuration() {
		if (calculatedTotalDistanceDuration == null) {
			calculatedTotalDistanceDuration = calculateTotalDistanceDuration();
		}

		return calculatedTotalDistanceDuration;
	}

	public Point getCenterPoint() {
		if (centerPoint == null) {
			centerPoint = calculateCenter();
		}

		return centerPoint;
	}

	public Point getBeginPoint() {
		return points.get(0);
	}

	public Point getEndPoint() {
		return points.get(points.size() - 1);
	}

	public double getDurationInMillisec() {
		return getCalculatedTotalDistanceDuration().getDurationInMillisec();
	}

	public double getCumulativeElevationGainInMeters() {
		return getCalculatedTotalDistanceDuration().getCumulativeElevationGainInMeters();
	}

	public double getCumulativeElevationLossInMeters() {
		return getCalculatedTotalDistanceDuration().getCumulativeElevationLossInMeters();
	}

	private float getDistanceInMeters() {
		return getCalculatedTotalDistanceDuration().getDistanceInMeters();
	}

	public float getDistanceInKilometers() {
		return getDistanceInMeters() / 1000;
	}

	public float getAverageSpeedInMetersPerMillisec() {
		return getCalculatedTotalDistanceDuration()
				.getAverageSpeedInMetersPerMillisec();
	}

	public float getAverageSpeedinKilometersPerHour() {
		// Meters per millisecond times 3,600,000 ms per hour, divided by 1000 m per km, equals
		// times 3600; 0.001 m/ms becomes 3.6 km/h.
		return getAverageSpeedInMetersPerMillisec() * 60 * 60;
	}

	public double getDifficulty() {
		if ((getAverageSpeedinKilometersPerHour() < 15) && (getCumulativeElevationGainInMeters() > -1)) {
			// By precedence this is distance plus gain divided by distance: 10 km with 200 m gain
			// gives 10 + 20 = 30.
			return Math.round(getDistanceInKilometers() + getCumulativeElevationGainInMeters() / getDistanceInKilometers());
		}

		// Returned when speed is 15 km/h or more, or when elevation is unavailable (gain is -1).
		return -1;
	}

	public String getDateTime() {
		String result = null;
		if (points != null && !points.isEmpty()) {
			// The date comes from the last point; a non-positive timestamp leaves the result null.
			final double timeAtPointInMillisec = points.get(points.size() - 1).getTimeAtPoint();
			if (timeAtPointInMillisec > 0) {
				final DateFormat dateFormat = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				result = dateFormat.format(new Date((long) timeAtPointInMillisec));
			}
		}
		return result;
	}

	public List<Point> getPoints() {
		return points;
	}
}
