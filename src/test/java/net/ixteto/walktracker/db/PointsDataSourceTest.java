/*
 * Checks PointsDataSource on the Robolectric application: take a new trip id, store two GPS
 * points, then replace the altitude of the point at time 2000 with a web service value. The points
 * come back in insertion order with the new altitude and its source, the trip is first in the
 * derived trip list, and the next new id is one higher now that the trip has points.
 */
package net.ixteto.walktracker.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Point.AltitudeSource;
import net.ixteto.walktracker.domain.Point.PointType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsDataSourceTest {

  @Test
  public void storesPointsPerTripAndKeepsWebAltitudesApart() {
    PointsDataSource points = PointsDataSource.getInstance();
    points.init(RuntimeEnvironment.getApplication());
    int trip = points.getNewTripId();
    Point first = new Point(48.2, 16.37, 180, 1000);
    first.setAltitudeSource(AltitudeSource.GPS);
    Point second = new Point(48.21, 16.38, 190, 2000);
    second.setAltitudeSource(AltitudeSource.GPS);
    points.addNewPoint(first, trip, PointType.INTERNAL_MANUAL);
    points.addNewPoint(second, trip, PointType.INTERNAL_MANUAL);
    // The point is picked by trip id and time, 2000 here, not by list index, so only the second
    // point changes.
    points.updateAltitudeOfPoint(trip, 2000, AltitudeSource.WEBSERVICE, 120);

    List<Point> stored = points.getPoints(trip);
    assertEquals(2, stored.size());
    assertEquals(16.38, stored.get(1).getLongitude(), 1e-9);
    assertEquals(120, stored.get(1).getAltitude(), 1e-9);
    assertEquals(AltitudeSource.WEBSERVICE, stored.get(1).getAltitudeSource());
    List<BasicTrip> trips = points.deriveBasicTripsFromPoints(true);
    assertEquals(trip, trips.get(0).getId());
    // Asking for a new id only counts up once the last trip has points: trip 5 gives 6.
    assertEquals(trip + 1, points.getNewTripId());
  }
}
