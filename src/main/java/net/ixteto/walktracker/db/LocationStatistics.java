/*
 * Keeps a sliding window of the latest ten locations, fed either by live fixes or by stored
 * points. From the final positions in that window it derives the current speed and the last
 * acceleration. Speed uses the straight-line distance and the time gap between two neighbouring
 * entries; acceleration compares the two most recent speeds.
 */
package net.ixteto.walktracker.db;

import android.location.Location;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import net.ixteto.walktracker.domain.Point;

public class LocationStatistics {
  private static final String TAG = "LocationStatistics";

  private static final float MILLIS_IN_SECOND = 1000.0f;

  // Small value to keep last speed
  private static final int MAX_SIZE = 10;

  private final List<Location> locations;

  public LocationStatistics() {
    locations = new LinkedList<Location>();
  }

  public void addLocation(final Location location) {
    locations.add(location);
    if (locations.size()>MAX_SIZE) {
      // Drops the oldest entry so the window never holds more than MAX_SIZE locations.
      locations.remove(0);
    }
  }

  public void addPoint(final Point point) {
    final Location location = new Location("internal");
    location.setLatitude(point.getLatitude());
    location.setLongitude(point.getLongitude());
    location.setTime((long) point.getTimeAtPoint());
    addLocation(location);
  }

  // Speed in meters per second
  private float getSpeed(final int index) {
    // index counts back from the newest pair: with five entries, index 0 uses entries 3 and 4, and
    // index 1 uses 2 and 3. Returns 0 with too few entries or a non-positive time; a zero gap
    // becomes one millisecond.
    if (locations.size()-2-index>=0) {
      final Location lastLocationButOne = locations.get(locations.size()-2-index);
      final Location lastLocation = locations.get(locations.size()-1-index);

      final float distanceInMeters = lastLocationButOne.distanceTo(lastLocation);
      if (lastLocation.getTime()>0 && lastLocationButOne.getTime()>0) {
        float timeInSeconds = (lastLocation.getTime()-lastLocationButOne.getTime())/MILLIS_IN_SECOND;
        if (timeInSeconds==0) {
          timeInSeconds = 0.001f;
        }

        return distanceInMeters/timeInSeconds;
      }
    }
    return 0.0f;
  }

  public float getCurrentSpeedInKilometersPerHour() {
    // Converts m/s to km/h: 1.5 m/s gives 1.5 / 1000 * 3600 = 5.4.
    return (getSpeed(0)/1000.0f)*60.0f*60.0f;
  }

  // Acceleration in meters per second per second
  public float getLastAcceleration() {
    if (locations.size()-3>=0) {
      final Location previousLocationButTwo = locations.get(locations.size()-3);
      final Location lastLocation = locations.get(locations.size()-1);

      final float currentSpeed = getSpeed(0);
      final float previousSpeed = getSpeed(1);
      Log.i(TAG, "getLastAcceleration - currentSpeed: "+currentSpeed+", previousSpeed: "+previousSpeed);
      final float speedDiff = currentSpeed - previousSpeed;
      // Spans the third-last to the last entry, covering both speed intervals.
      float timeDiff = (lastLocation.getTime()-previousLocationButTwo.getTime())/MILLIS_IN_SECOND;
      if (timeDiff==0) {
        timeDiff = 0.001f;
      }
      Log.i(TAG, "getLastAcceleration - speedDiff: "+speedDiff+", timeDiff: "+timeDiff);

      return speedDiff/timeDiff;
    }
    return 0.0f;
  }
}
