package net.ixteto.walktracker.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Point.AltitudeSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripHelperTest {

  /** Points 0.009 degrees (about 1 km) apart northwards, one a step of the given minutes. */
  private static List<Point> walk(AltitudeSource source, int minutesPerStep, double... altitudes) {
    List<Point> points = new ArrayList<>();
    for (int i = 0; i < altitudes.length; i++) {
      Point point = new Point(48.2 + i * 0.009, 16.37, altitudes[i], 1_000_000 + i * minutesPerStep * 60_000.0);
      point.setAltitudeSource(source);
      points.add(point);
    }
    return points;
  }

  @Test
  public void distanceElevationAndDifficulty() {
    // +50 m counts, +5 m stays under the 9 m threshold, then -30 m against the last counted point.
    TripHelper walk = new TripHelper(walk(AltitudeSource.WEBSERVICE, 10, 100, 150, 155, 120));
    assertEquals(3.0, walk.getDistanceInKilometers(), 0.01);
    assertEquals(30 * 60_000, walk.getDurationInMillisec(), 0);
    assertEquals(6.0, walk.getAverageSpeedinKilometersPerHour(), 0.05);
    assertEquals(50, walk.getCumulativeElevationGainInMeters(), 0);
    assertEquals(-30, walk.getCumulativeElevationLossInMeters(), 0);
    assertEquals(20, walk.getDifficulty(), 0); // 3 km + 50 m / 3 km

    // A climb steeper than a grade of 0.4 is a glitch and is not counted.
    List<Point> steep = walk(AltitudeSource.WEBSERVICE, 10, 100, 600);
    assertEquals(0, new TripHelper(steep).getCumulativeElevationGainInMeters(), 0);

    // GPS altitudes alone give no elevation, and so no difficulty.
    TripHelper gps = new TripHelper(walk(AltitudeSource.GPS, 10, 100, 150, 155, 120));
    assertEquals(-1, gps.getCumulativeElevationGainInMeters(), 0);
    assertEquals(-1, gps.getCumulativeElevationLossInMeters(), 0);
    assertEquals(-1, gps.getDifficulty(), 0);

    // 15 km/h or faster is no walk: no difficulty.
    assertEquals(-1, new TripHelper(walk(AltitudeSource.WEBSERVICE, 4, 100, 150, 155, 120)).getDifficulty(), 0);

    // A point without a time adds no duration, nor does the next one, timed again.
    List<Point> partly = walk(AltitudeSource.WEBSERVICE, 10, 100, 150, 155, 120);
    partly.get(1).setTimeAtPoint(0);
    assertEquals(10 * 60_000, new TripHelper(partly).getDurationInMillisec(), 0);

    // A single point is no trip.
    assertThrows(IllegalArgumentException.class, () -> new TripHelper(walk(AltitudeSource.WEBSERVICE, 10, 100)));
  }
}
