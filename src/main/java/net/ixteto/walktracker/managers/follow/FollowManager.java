package net.ixteto.walktracker.managers.follow;

import android.location.Location;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.domain.FollowSettings;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.googleapi.WearComms;
import net.ixteto.walktracker.managers.follow.domain.Bearings;
import net.ixteto.walktracker.managers.follow.domain.CalculateWindowResult;
import net.ixteto.walktracker.managers.follow.domain.DirectionMessage;
import net.ixteto.walktracker.managers.follow.domain.Hint;
import net.ixteto.walktracker.managers.follow.listeners.FollowManagerListener;
import net.ixteto.walktracker.trip.GpxFileCreator;

/**
 * Singleton that turns location updates into direction hints along the route set by init.
 */
public class FollowManager {
	private static final String TAG = FollowManager.class.getSimpleName();
	
	/**
	 * Sentinel for "no index" and "no trip".
	 */
	private static final int UNSET = -1;

	private static FollowManager instance;
	private final List<FollowManagerListener> listeners = new CopyOnWriteArrayList<FollowManagerListener>();
	private FollowSettings settings;
	
	private WearComms wearComms;

    private boolean following;
	private int tripId = UNSET;
	
	// List as we need ordered access
	private List<Location> locations;
	
	// Number of location updates skipped since the last hint
	private int skippedLocationUpdates;
	
	// Helpers for findNearestPointAtTrack
	private int nearestLocationIndex = UNSET;
	private float shortestDistance;
	private Location previousLocation;

	// Helpers for createHint and determineOnRoute
	private int previousNearestLocationIndex = UNSET;
	private Location previousDestinationLocation;
	private boolean previousLocationOnRoute = false;

	// Helper for calculateWindow
	private CalculateWindowResult calculateWindowResult = null;

	private Hint lastHint = null;

	private FollowManager() {
	}

	public static FollowManager getInstance() {
		if (FollowManager.instance == null) {
			FollowManager.instance = new FollowManager();
		}

		return FollowManager.instance;
	}

	private void reset() {
		skippedLocationUpdates = 0;
		
		nearestLocationIndex = UNSET;
		shortestDistance = 0;
		previousLocation = null;
		
		previousNearestLocationIndex = UNSET;
		previousDestinationLocation = null;
		previousLocationOnRoute = false;

        calculateWindowResult = null;
	}

	/**
	 * The route is only stored here. Settings arrive with startFollow, which also densifies the
	 * route.
	 */
	public void init(int tripId, List<Point> points) {
		this.tripId = tripId;
		locations = new ArrayList<Location>();

		for (Point point : points) {
			Location l = new Location("DB");
			l.setLatitude(point.getLatitude());
			l.setLongitude(point.getLongitude());
			locations.add(l);
		}
		
		reset();
	}
	
	public void setWearComms(WearComms wearComms) {
		this.wearComms = wearComms;
	}
	
	private void createGpxFile() {
		List<Point> points = new ArrayList<Point>();
		
		locations.forEach((l) -> {
			points.add(new Point(l));
		});
				
		GpxFileCreator gpxFileCreator = new GpxFileCreator();
		gpxFileCreator.setFile(new File("/sdcard/Download/", "test.gpx"));
		gpxFileCreator.setPoints(points);
		gpxFileCreator.create("NONE1", "NONE2", "NONE3");
	}
	
	private float calculateAvgDistanceBetweenLocations() {
		float totalDistance = 0;

		for (int i = 0; i < locations.size() - 1; i++) {
			totalDistance += locations.get(i).distanceTo(locations.get(i + 1));
		}

		return (totalDistance / locations.size());
	}
	
	/*
	 * Returns number of added points (interpolations)
	 */
	private int enrichLocations() {
		// Each pass looks at every pair of neighbours (0,1), (1,2), ... and puts the midpoint of
		// latitude and longitude between a pair that is farther apart than the interpolation
		// maximum. Example: (10.0, 20.0) and (10.2, 20.4) get (10.1, 20.2). The last point (the
		// finish) stays.
		List<Location> newLocations = new ArrayList<Location>();
		int interpolations = 0;
		
		for (int i = 0; i < locations.size() - 1; i++) {
			Location location1 = locations.get(i);
			Location location2 = locations.get(i+1);
					
			newLocations.add(location1);
			
			if (location1.distanceTo(location2) > settings.getInterpolationDistanceMax()) {
				Location interpolationLocation = new Location("DB");
	
				double avgLat = location1.getLatitude() + location2.getLatitude();
				avgLat = avgLat / 2;
	
				double avgLng = location1.getLongitude() + location2.getLongitude();
				avgLng = avgLng / 2;
	
				interpolationLocation.setLatitude(avgLat);
				interpolationLocation.setLongitude(avgLng);
	
				newLocations.add(interpolationLocation);
				
				interpolations++;
			}			
		}
		
		if (!locations.isEmpty()) {
			newLocations.add(locations.get(locations.size() - 1));
		}
		locations = newLocations;
		
		return interpolations;
	}

	public boolean listeningAlready(FollowManagerListener listener) {
		return listeners.contains(listener);
	}

	public boolean addListener(FollowManagerListener listener) {
		return listeners.add(listener);
	}

	public boolean removeListener(FollowManagerListener listener) {
		return listeners.remove(listener);
	}
	
	/**
	 * Indexes kept from the old order are meaningless after reversing, so tracking state is reset.
	 */
	public void reverse() {
		if (locations != null) {
			Collections.reverse(locations);
		}
		reset();
	}	
	
	private String createDistanceString(float distanceInMeters) {
		String distance = "";
		if (settings.isDisplayInMiles()) {
			distance = Math.round(MetricHelper.convertMetersToFeet(distanceInMeters)) + "'";
		}
		else {
			// Meters, rounded to a whole number: 12.6 gives "13m".
			distance = Math.round(distanceInMeters) + "m";
		}
		return distance;
	}
	
	public void startFollow(FollowSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException("FollowSettings not set.");
		}
		
		// Must be assigned before enrichLocations, which reads the interpolation maximum from it.
		this.settings = settings;
		
		Log.i(TAG, "startFollow - " + settings);
		
		int interpolations = 0;
		
		// Repeats until a pass adds no points.
		do {
			interpolations = enrichLocations();
			Log.d(TAG, "startFollow - Number of interpolations: " + interpolations);
		} while (interpolations > 0);
		
		// Sent after densifying, so the watch gets the same points used for hints.
		transferTrack();

		following = true;
	}

	public void transferTrack() {
		if (wearComms != null) {
			wearComms.fireTransferTrack(locations);
		}		
	}
	
	private void wearStopTrack() {
		if (wearComms != null) {
			wearComms.resetLastFollowHint();
			wearComms.fireTransferTrack(null);
		}
	}
	
	public void stopFollow() {
		// Cleared before settings is nulled. onLocationChanged reads settings only while
		// following.
		following = false;
		
		settings = null;

		reset();
		
		wearStopTrack();

		listeners.forEach(listener -> listener.onFollowStopped());
	}
	
	private void findNearestPointAtTrack(Location currentLocation) {
		nearestLocationIndex = UNSET;
		// MAX_VALUE makes the first point checked the nearest so far. If the window checks
		// nothing, the full scan below is forced.
		shortestDistance = Float.MAX_VALUE;
		
		// Example of the wrap: with 100 points, previous index 2 and half range 5, indexes 0..6
		// and 97..99 are searched.
		if (previousNearestLocationIndex != UNSET) {
			// Optimization: Just find the nearest location in the range before and after the previousNearestLocationIndex, instead of searching through ALL locations
			int startIndex = previousNearestLocationIndex - settings.getHalfRangeFindNearestPoint();
			
			int endIndex = previousNearestLocationIndex + settings.getHalfRangeFindNearestPoint();
			
			// Special situation when the list is circular  
			int startIndex2 = -1;
			int endIndex2 = -1;
			if (startIndex < 0) {
				startIndex2 = locations.size() + startIndex;
				endIndex2 = locations.size();

				startIndex = 0;
			}
			if (endIndex > locations.size()) {
				endIndex2 = endIndex - locations.size();
				startIndex2 = 0;

				endIndex = locations.size();
			}
						
			for (int i = startIndex; i < endIndex; i++) {
				Location l = locations.get(i);
				float distance = l.distanceTo(currentLocation);
				if (distance < shortestDistance) {
					shortestDistance = distance;
					nearestLocationIndex = i;
				}
			}
			
			// For circular situation above: check also the locations at the other end of the list
			if (startIndex2 != -1 && endIndex2 != -1) {
				for (int i = startIndex2; i < endIndex2; i++) {
					Location l = locations.get(i);
					float distance = l.distanceTo(currentLocation);
					if (distance < shortestDistance) {
						shortestDistance = distance;
						nearestLocationIndex = i;
					}
				}
			}
		}
		
		// If too far to the route: calculate shortest distance between the current location and all the locations of the route to get 'on the route'
		// This is also done with the initial location update
		if ((shortestDistance > settings.getOnrouteDistanceThreshold()) || (previousNearestLocationIndex == UNSET)) {
			Log.d(TAG, "Loop 3: ALL");

			for (int i = 0; i < locations.size(); i++) {
				Location l = locations.get(i);
				float distance = l.distanceTo(currentLocation);
				if (distance < shortestDistance) {
					shortestDistance = distance;
					nearestLocationIndex = i;
				}
			}
		}
	}
	
	/**
	 * On route only when this update and the previous one are both strictly within the threshold.
	 * The first update after a reset is never on route.
	 */
	private boolean determineOnRoute(float shortestDistance) {
		boolean onRoute = false;
		
		if (shortestDistance < settings.getOnrouteDistanceThreshold()) {
			onRoute = true;
		}
		
		// Only on the route when both the current and the previous location are on the route
		// First time location update there is no previousLocationOnRoute info about being on the route
		boolean bothOnRoute = false;
		if (onRoute && previousLocationOnRoute) {
			bothOnRoute = true;
		}
	
		previousLocationOnRoute = onRoute;
		
		return bothOnRoute;
	}

	/**
	 * Called from process only when a previous location exists, so the movement bearing is always
	 * computed here.
	 */
	private Hint createHint(Location currentLocation) {
		// Bearing of the movement from the previous location to the current location
		float bearing = -1;
		if (previousLocation != null) {
			bearing = previousLocation.bearingTo(currentLocation);
			bearing = FollowUtils.normalizeDegreesToNorth(bearing);
		}
		
		// Get the (first) nearest location on the track
		Location destinationLocation = locations.get(nearestLocationIndex);

		// Determine if on the route
		float shortestDistance = this.shortestDistance;
		boolean onRoute  = determineOnRoute(shortestDistance);
		
		float direction = -1;

		float compassCorrection = 0;

		DirectionMessage message = null;
		
		// If NOT on the route then: calculate direction to get on the route
		if (!onRoute) {
			compassCorrection = currentLocation.bearingTo(destinationLocation);
			compassCorrection = FollowUtils.normalizeDegreesToNorth(compassCorrection);
			direction = bearing - compassCorrection;
			direction = FollowUtils.normalizeDegreesToNorth(direction);
			
			String distance = createDistanceString(shortestDistance);
			
			// Direction to get on the route
			message = FollowUtils.convertDegrees2compass(compassCorrection);
			message.setLongText("Go " + message.getShortText() + " for " + distance + " to get on the route.");
			message.setShortText(distance + ": " + "Go " + message.getShortText());	
		}
		else {
			boolean turnIsSharpEnough = false;
			
			// Check for 'wrong way' situation
			if ((previousNearestLocationIndex != UNSET) && (nearestLocationIndex != UNSET) && (nearestLocationIndex < previousNearestLocationIndex)) {
				turnIsSharpEnough = true;
				direction = 180;

				message = new DirectionMessage(DirectionMessage.Direction.TURN, "Turn around, now", "Going in wrong direction: turn around, now.", turnIsSharpEnough);
			}
			// Calculate destinationLocation and relative bearing based on the windows
			else if (nearestLocationIndex != UNSET) {
				// The window is recomputed only when there is none yet, or when the user has
				// reached or passed its end index.
				if ((calculateWindowResult == null) || (nearestLocationIndex >= calculateWindowResult.getIndex())) {
					calculateWindowResult = calculateWindow(nearestLocationIndex);
				}

				destinationLocation = locations.get(calculateWindowResult.getIndex());
				
				// Recalculate
				shortestDistance = currentLocation.distanceTo(destinationLocation);
				
				// Bearing of the track further ahead
				compassCorrection = calculateQuickNextBearing(nearestLocationIndex);
	
				direction = bearing - compassCorrection;
				direction = FollowUtils.normalizeDegreesToNorth(direction);
	
				String distance = createDistanceString(shortestDistance);
				
				boolean immediateTurn = false;
				// Distances are in meters: under 10 is "NOW", under 33 is urgent. Over 50 uses the
				// window's relative bearing, otherwise the course minus the bearing.
				if (shortestDistance < 10) {
					immediateTurn = true;
				}
				
				if (shortestDistance > 50) { 
					message = FollowUtils.convertDegrees2direction(calculateWindowResult.getBearings().getRelative());
				}
				else {
					float degrees = calculateWindowResult.getCourse() - bearing;
					degrees = FollowUtils.normalizeDegreesToNorth(degrees);
					message = FollowUtils.convertDegrees2direction(degrees);
				}
	
				if (!immediateTurn) {
					message.setShortText(distance + ": " + message.getShortText());
					message.setLongText(message.getLongText() + " after " + distance);
				}
				else {
					message.setShortText("NOW (" + distance + "): " + message.getShortText());
					message.setLongText(message.getLongText() + " NOW (" + distance + ")");
				}
				
				if (shortestDistance < 33) {
					message.setUrgent(true);
				}
			}
		}
		
		// Rotations for display purposes
	      Float rotate = 0 - bearing;
	      rotate = FollowUtils.normalizeDegreesToNorth(rotate);
				
			Float rotateCompassCorrection = 0 - direction;
			rotateCompassCorrection = FollowUtils.normalizeDegreesToNorth(rotateCompassCorrection);
			
			Hint result = null;
			
			// Follow correction finished?
			boolean followFinished = false;
			
			// Skip location updates with the same destination, up to the configured maximum
			if ((destinationLocation != null) && (direction != -1)) {
				// A hint is emitted only for a new destination, or after getNotificationMaxSkip()
				// updates with the same destination. Otherwise the update is counted as skipped.
				if ((previousDestinationLocation == null) || !previousDestinationLocation.equals(destinationLocation) || (skippedLocationUpdates >= settings.getNotificationMaxSkip())) {
					skippedLocationUpdates = 0;

					if ((calculateWindowResult != null) && calculateWindowResult.isFinished()) {
						followFinished = true;
					}

					result = new Hint(onRoute, shortestDistance, direction, bearing, rotate, rotateCompassCorrection, message, destinationLocation, calculateDistanceToGo(), followFinished);
				}
				else {
					skippedLocationUpdates++;
				}
			}
			else {
				skippedLocationUpdates++;
			}
			
			previousDestinationLocation = destinationLocation;
		
		// Auto stop: when the follow correction is finished
		if (followFinished) {
			// stopFollow notifies listeners now. onLocationChanged still delivers this final hint
			// afterwards.
			stopFollow();
		}
		
		return result;
	}

	/**
	 * The first accepted fix only stores the location, since a movement bearing needs two fixes.
	 */
	private Hint process(Location currentLocation)  {
		Hint result = null;

		if (previousLocation != null) {
			findNearestPointAtTrack(currentLocation);
		
			result = createHint(currentLocation);
		}
		
		// Kept only while following: a hint that finished the route has reset the state already.
		if (following) {
			// keep track of previous location
			previousLocation = currentLocation;

			// Keep track of location in the locations array
			previousNearestLocationIndex = nearestLocationIndex;
		}
		
		return result;
	}

	/**
	 * Bearing from point i+window to i+window+1. Example: i=10, window 3 gives 13 to 14. Past the
	 * end of the route it is 0.
	 */
	private float calculateQuickNextBearing(int i) {
		float result = 0;
		
		int max = locations.size() - 1;
		int current = i + settings.getOnrouteWindowSize();
		int next = i + settings.getOnrouteWindowSize() + 1;
		
		if ((current <= max) && (next <= max)) {						
			Location currentLocation = locations.get(current);
			Location nextLocation = locations.get(next);

			result =  currentLocation.bearingTo(nextLocation);
			result = FollowUtils.normalizeDegreesToNorth(result);
		}
		
		return result;
	}
	
	private CalculateWindowResult calculateWindow(int index) {
		// One slot per bearing in the window.
		float[][] bearings = new float[2][settings.getOnrouteWindowSize()];
		
		float[] bearingsSum = new float[2];
		float[] sumCounter = new float[2];
		float[] avg = new float[2];
		double[] stdDev = new double[2];
		
		float course = 0;
		int max = locations.size() - 1;
		// Without a window left to slide (near the end), the destination is the finish.
		int calculated = max;
		
		// Starts one point before the nearest index, clamped to 0.
		int startAt = index - 1;
		if (startAt < 0) {
			startAt = 0;
		}
			
		// Example: 50 points, window 3 gives max 49 and endAt 43, so both windows stay within the
		// list.
		int endAt = max - (settings.getOnrouteWindowSize() * 2);
		
		boolean stable = false;

		int i;
		// Slides forward while the bearings are unstable or the course is still straight ahead, so
		// it stops at the first stable turn.
		for (i = startAt; (i < endAt) && ((!stable) || (FollowUtils.determineIsStraightAhead(course, settings.getOnrouteBearingThreshold()))); i++) {
			int[] location = new int[] {i, i + settings.getOnrouteWindowSize()};

			calculated = location[1];
			
			for (int a = 0; a < 2; a++) {
				bearingsSum[a] = 0;
				sumCounter[a] = 0;
				
				Location firstLocInTheWindow = locations.get(location[a]);

				for (int b = 0; b < settings.getOnrouteWindowSize(); b++) {
					Location toCalculate = locations.get(location[a] + b + 1);
	    			float bearing = FollowUtils.normalizeDegreesToNorth(firstLocInTheWindow.bearingTo(toCalculate));
	    			// Taken within half a turn of the window's first bearing, so that 359 and 1
	    			// count as 359 and 361, and average to north, not south.
	    			if (b > 0) {
	    				bearing += Math.round((bearings[a][0] - bearing) / 360) * 360;
	    			}
	    			bearings[a][b] = bearing;
	    			bearingsSum[a] = bearingsSum[a] + bearing;
	    			sumCounter[a] = sumCounter[a] + 1;    			
	    		}
	    		
				// Determine stable bearing in this window
	    		stdDev[a] = FollowUtils.calculateStdDev(bearings[a]);

				avg[a] = FollowUtils.normalizeDegreesToNorth(bearingsSum[a] / sumCounter[a]);
   			
			}
	
			stable = stdDev[0] <= settings.getBearingMaxStdDev() && stdDev[1] <= settings.getBearingMaxStdDev();
			
			// Course is the difference between the mean bearings of the later and the earlier
			// window.
			course = FollowUtils.normalizeDegreesToNorth(avg[1] - avg[0]);
		}
		
		// Finished is true when the nearest point lies in the last two windows, where the slide
		// can no longer start.
		return new CalculateWindowResult(new Bearings(stable, course), calculated, avg[1], startAt >= endAt);
	}

	/**
	 * Summed track length from the nearest point to the last point. It is 0 while no nearest point
	 * is known.
	 */
	private float calculateDistanceToGo() {
		float result = 0;

		if (nearestLocationIndex != UNSET) {
			Location previousLocation = null;
			
			for (int i = nearestLocationIndex; i < locations.size(); i++) {
				
				Location destinationLocation = locations.get(i);
	
				if (previousLocation != null) {
					result = result + previousLocation.distanceTo(destinationLocation);	
				}
	
				previousLocation = destinationLocation;
			}
		}
		
		return result;
	}

    public Hint getLastHint() {
	    return lastHint;
    }

    public synchronized void onLocationChanged(Location location) {
		// Fixes whose accuracy radius is not below getMinimalAccuracy() are ignored entirely and
		// do not become previousLocation.
		if (isFollowing() && (location.getAccuracy() < settings.getMinimalAccuracy())) {
			Hint hint = process(location);

			if (hint != null) {
                // Only replaced by non-null hints, so skipped updates keep the last one.
                lastHint = hint;

				sendToWear(hint);
				listeners.forEach(listener -> listener.onFollowHintReceived(hint));
			}
		}
	}
	
	private void sendToWear(Hint hint) {
		if (wearComms != null) {
			wearComms.fireFollowHint(hint);
		}
	}
	
	public boolean isFollowing() {
		return following;
	}

	public int getTripId() {
		return tripId;
	}
}
