package net.ixteto.walktracker.managers.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.TrackingSettings;
import net.ixteto.walktracker.domain.TrackingSettings.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {
  private static final double TEN_METRES = 0.0000899; // of latitude
  private static final long T0 = 1_700_000_000_000L;

  private TrackManager manager;
  private PointsDataSource points;
  private final List<Float> completed = new ArrayList<>();

  @Before
  public void setUp() {
    points = PointsDataSource.getInstance();
    points.init(RuntimeEnvironment.getApplication());
    manager = TrackManager.getInstance();
    manager.init(points);
    manager.setListener(new TrackManager.TrackManagerListener() {
      @Override public void onReceivedFirstLocationUpdate() { }
      @Override public void onCompletedDistance(boolean displayInMiles, float distance) { completed.add(distance); }
      @Override public void onStateChanged(TrackManager.State newState, TrackManager.Origin origin) { }
    });
  }

  private void start(Profile profile, int notificationInterval) {
    TrackingSettings settings = new TrackingSettings();
    settings.initProfile(profile);
    settings.setNotificationIntervalInMeters(notificationInterval);
    manager.startTrip(settings, TrackManager.Origin.MANUAL);
  }

  private void fix(double tenMetreSteps, float accuracy, long seconds) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(48.2 + tenMetreSteps * TEN_METRES);
    location.setLongitude(16.37);
    location.setAccuracy(accuracy);
    location.setTime(T0 + seconds * 1000);
    manager.onLocationChanged(location);
  }

  /** Accuracy (30 m by default), the profile's speed range and the Kalman smoothing, per profile. */
  @Test
  public void filtersFixesByAccuracySpeedAndKalman() {
    start(Profile.walking, 0);
    int walk = manager.getTripId();
    fix(0, 5, 0);
    fix(1, 30, 5);   // not accurate enough
    fix(10, 5, 10);  // 100 m in 10 s: 36 km/h, too fast to walk
    assertEquals(1, points.getPoints(walk).size());

    start(Profile.cycling, 0);
    int ride = manager.getTripId();
    fix(0, 5, 20);
    fix(10, 5, 30);  // 36 km/h is a ride
    fix(100, 5, 40); // 900 m in 10 s: 324 km/h, too fast to ride
    List<Point> stored = points.getPoints(ride);
    assertEquals(2, stored.size());
    // Kalman: the variance 25 grows by 10 s * Q(10 m/s)^2 to 1025, so the fix counts 1025 / 1050.
    assertEquals(48.2 + 10 * TEN_METRES * 1025f / 1050f, stored.get(1).getLatitude(), 1e-7);

    start(Profile.touring, 0);
    fix(100, 5, 50); // the 324 km/h were fine when touring
    assertEquals(1, points.getPoints(manager.getTripId()).size());
  }

  /** A fix claiming no error at all counts as 1 m off, so the estimate stays a number. */
  @Test
  public void kalmanTakesAtLeastOneMetreOfError() {
    KalmanLatLong kalman = new KalmanLatLong(3);
    for (int i = 0; i < 3; i++) {
      kalman.process(48.2 + i * TEN_METRES, 16.37, 0, T0);
    }
    assertEquals(48.2 + TEN_METRES, kalman.getLat(), 1e-9);
  }

  /** Paused fixes are not stored, a distance notification follows each interval, a far jump starts a new trip. */
  @Test
  public void pauseDistanceNotificationAndJump() {
    start(Profile.walking, 20);
    int trip = manager.getTripId();
    fix(0, 5, 0);
    fix(1, 5, 5);
    fix(2, 5, 10);
    assertTrue(completed.isEmpty()); // the smoothed track lags behind: about 16 m so far
    manager.setPaused(true, TrackManager.Origin.MANUAL);
    fix(2, 5, 12);
    manager.setPaused(false, TrackManager.Origin.MANUAL);
    fix(3, 5, 15);
    assertEquals(4, points.getPoints(trip).size());
    assertEquals(1, completed.size());
    assertEquals(0.026, completed.get(0), 0.002);

    fix(203, 5, 1015); // 2 km away, at walking speed: the app was closed meanwhile
    assertNotEquals(trip, manager.getTripId());
    assertEquals(4, points.getPoints(trip).size());
    assertEquals(1, points.getPoints(manager.getTripId()).size());
  }
}
