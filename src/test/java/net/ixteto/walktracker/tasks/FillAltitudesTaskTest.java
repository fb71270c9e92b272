/*
 * Checks the altitude lookup for a stored walk. With the network up, opening the trip list gives
 * the first five points altitudes from the elevation server and recomputes the trip's gain, loss
 * and difficulty from them. With the network off, a directly run FillAltitudesTask reports no
 * updates and changes no altitude source. Servers start in a fresh folder per test.
 */
package net.ixteto.walktracker.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Point.AltitudeSource;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.SelectTripFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.StandInServers;

/** Altitudes from the elevation stand-in after the trip list loads. */
@RunWith(RobolectricTestRunner.class)
public class FillAltitudesTaskTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void start() throws Exception {
    SelectTripFragmentTest.startServers(tmp.newFolder());
    Host.wifi();
  }

  @After
  public void stopServers() {
    StandInServers.stop();
  }

  @Test
  public void tripListStoresWebAltitudesAndRecomputesElevationAndDifficulty() throws Exception {
    int id = SelectTripFragmentTest.storeWalk();
    SelectTripFragmentTest.openTrips();

    // Polls until the difficulty turns positive; the points and totals below are read only after
    // that, so they see the looked-up altitudes.
    Host.waitFor(() -> TripsDataSource.getInstance().getTrip(id).getDifficulty() > 0);
    List<Point> points = PointsDataSource.getInstance().getPoints(id);
    double[] expected = {400, 430, 330, 250, 185};
    for (int i = 0; i < expected.length; i++) {
      assertEquals(AltitudeSource.WEBSERVICE, points.get(i).getAltitudeSource());
      assertEquals(expected[i], points.get(i).getAltitude(), 1e-9);
    }
    Trip trip = TripsDataSource.getInstance().getTrip(id);
    // Traced from the expected altitudes: 400 to 430 is the only climb, +30; the drops are 430 to
    // 330 (-100), 330 to 250 (-80) and 250 to 185 (-65), summing to -245.
    assertEquals(30, trip.getCumulativeElevationGainInMeters(), 1e-9);
    assertEquals(-245, trip.getCumulativeElevationLossInMeters(), 1e-9);
    // 14.9 km and 30 m up: round(14.9 + 30 / 14.9)
    assertEquals(17, trip.getDifficulty(), 1e-9);
  }

  @Test
  public void withoutNetworkNoAltitudeIsLookedUp() throws Exception {
    SelectTripFragmentTest.wifi(false);
    int id = SelectTripFragmentTest.storeWalk();
    AtomicReference<String> result = new AtomicReference<>();
    // The callback joins trip id, the flag and the update count into one string, so a single
    // assertion checks all three.
    new FillAltitudesTask(RuntimeEnvironment.getApplication(),
        (tripId, all, updated) -> result.set(tripId + " " + all + " " + updated), id)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    Host.waitFor(() -> result.get() != null);
    // The flag is false and zero points were updated, since no lookup could reach the server.
    assertEquals(id + " false 0", result.get());
    for (Point point : PointsDataSource.getInstance().getPoints(id)) {
      assertFalse(AltitudeSource.WEBSERVICE.equals(point.getAltitudeSource()));
    }
  }
}
