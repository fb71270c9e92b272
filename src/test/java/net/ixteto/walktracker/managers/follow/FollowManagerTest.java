package net.ixteto.walktracker.managers.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.ShareTripTest;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.services.TrackService;
import net.ixteto.walktracker.managers.follow.domain.DirectionMessage.Direction;
import net.ixteto.walktracker.managers.follow.domain.Hint;
import net.ixteto.walktracker.managers.follow.listeners.FollowManagerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Following a trip; FollowManager's hint rules, fed with fixes as TrackService passes them on. */
@RunWith(RobolectricTestRunner.class)
public class FollowManagerTest {
  public static final double LAT = 48.2, LON = 16.37;
  /** 4 m in degrees of latitude and of longitude at LAT. */
  static final double DLAT = 4 / 111195.0, DLON = DLAT / Math.cos(Math.toRadians(LAT));

  private final FollowManager follow = FollowManager.getInstance();
  private final List<Hint> hints = new ArrayList<>();
  private final FollowManagerListener listener = new FollowManagerListener() {
    @Override public void onFollowStopped() { }
    @Override public void onFollowHintReceived(Hint hint) { hints.add(hint); }
  };

  /** Route with points 4 m apart: 30 going east, then 30 going south (no densifying needed). */
  public static List<Point> routeEastThenSouth() {
    List<Point> route = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      route.add(new Point(LAT - Math.max(0, i - 29) * DLAT, LON + Math.min(i, 29) * DLON, 0, i * 1000));
    }
    return route;
  }

  static Location fix(double lat, double lon, float accuracy) {
    Location l = new Location("gps");
    l.setLatitude(lat);
    l.setLongitude(lon);
    l.setAccuracy(accuracy);
    l.setTime(System.currentTimeMillis());
    return l;
  }

  static Location at(Point p) {
    return fix(p.getLatitude(), p.getLongitude(), 5);
  }

  private Hint last() {
    return hints.get(hints.size() - 1);
  }

  private void start(List<Point> route) {
    follow.init(1, route);
    follow.startFollow(SettingsUtils.getFollowSettings(RuntimeEnvironment.getApplication()));
    follow.addListener(listener);
  }

  @After
  public void tearDown() {
    follow.removeListener(listener);
    if (follow.isFollowing()) {
      follow.stopFollow();
    }
    ShadowLooper.idleMainLooper();
  }

  /** Latest text of the "Following" notification that MainActivity posts. */
  private static String followNotification() {
    NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    Notification n = shadowOf(nm).getNotification("Following".hashCode());
    return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
  }

  /** A GPS fix as the LocationManager delivers it, 10 s after the previous one. */
  private static void gps(LocationManager lm, Location fix) {
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(lm).simulateLocation(fix);
    ShadowLooper.idleMainLooper();
  }

  /** Start on a shown trip, GPS fixes through the LocationManager, hints until the finish. */
  @Test
  public void followingAShownTripHintsTheWayToItsFinish() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    LocationManager lm = app.getSystemService(LocationManager.class);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    TrackService service = Robolectric.buildService(TrackService.class).create().startCommand(0, 1).get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackService.class), service.onBind(new Intent()));
    Host.wifi();
    List<Point> route = routeEastThenSouth();
    Trip trip = ShareTripTest.storeTrip(route, BasicTrip.SourceType.INTERNAL_MANUAL);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    View view = ShareTripTest.showTrip(activity, trip).requireView();

    view.findViewById(R.id.radioStart).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(follow.isFollowing());
    TextView status = view.findViewById(R.id.textviewStatus);

    gps(lm, fix(LAT + 50 * DLAT, LON, 5));
    gps(lm, fix(LAT + 50 * DLAT, LON + 2 * DLON, 5));
    assertEquals("Go South for 200m to get on the route.\nFinish: 0.2 km", status.getText().toString());
    assertEquals("200m: Go South", followNotification());
    gps(lm, at(route.get(5)));
    gps(lm, at(route.get(10)));
    assertTrue(status.getText().toString(), status.getText().toString().matches("Go .*right after 72m\nFinish: 0.2 km"));
    assertEquals(View.VISIBLE, view.findViewById(R.id.indicatorOnTrack).getVisibility());
    gps(lm, at(route.get(36)));
    // Past the last turn following goes on, with hints, until the fixes reach the end of the route.
    assertTrue(follow.isFollowing());
    assertTrue(status.getText().toString(), status.getText().toString().matches("Go .* after \\d+m\nFinish: 0.1 km"));
    for (int i = 40; i <= 52; i += 4) {
      gps(lm, at(route.get(i)));
    }
    assertTrue(follow.isFollowing());
    gps(lm, at(route.get(57)));
    // At the finish: following ends, the Start button is back, the finish is notified.
    assertFalse(follow.isFollowing());
    assertEquals(View.VISIBLE, view.findViewById(R.id.radioStart).getVisibility());
    assertEquals(activity.getString(R.string.notification_follow_finished_message), followNotification());
    controller.pause().stop().destroy(); // unbinds the service from the shared TrackServiceManager
  }

  /** Rules under the hints: accuracy filter, on route after two fixes, distance to go, skips, wrong way. */
  @Test
  public void hintRules() {
    List<Point> route = routeEastThenSouth().subList(0, 59); // odd: the last point has no pair
    start(route);
    // The first fix only gives a bearing; a fix not more accurate than 30 m is ignored.
    follow.onLocationChanged(at(route.get(2)));
    follow.onLocationChanged(fix(LAT - 1, LON, 30));
    assertTrue(hints.isEmpty());
    // On the route only with two fixes in a row on it.
    follow.onLocationChanged(at(route.get(5)));
    assertFalse(last().isOnroute());
    follow.onLocationChanged(at(route.get(10)));
    assertTrue(last().isOnroute());
    assertEquals(4 * (58 - 9), last().getDistanceToGoInMeters(), 2); // nearest in the window: point 9

    // Same destination again: skipped (up to the maximum of 2 skips).
    int count = hints.size();
    follow.onLocationChanged(at(route.get(11)));
    assertEquals(count, hints.size());

    // Walking back: turn around.
    follow.onLocationChanged(at(route.get(6)));
    assertEquals(Direction.TURN, last().getDirectionMessage().getDirection());
    assertEquals("Turn around, now", last().getDirectionMessage().getShortText());

    // Joining near the finish: following ends there, with the finish as the destination.
    follow.stopFollow();
    start(route);
    follow.onLocationChanged(at(route.get(55)));
    follow.onLocationChanged(at(route.get(56)));
    follow.onLocationChanged(at(route.get(57)));
    assertTrue(last().isFinished());
    assertEquals(4, last().getDistance(), 1);
  }

  /** The route heads north, where bearings go round from 359 to 0, then turns right (east). */
  @Test
  public void turnAfterARouteNorth() {
    List<Point> route = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      // A GPS track is never quite straight: 0.2 m to either side
      double side = (i % 2 == 0 ? 0.05 : -0.05) * DLON;
      route.add(new Point(LAT + Math.min(i, 29) * DLAT, LON + side + Math.max(0, i - 29) * DLON, 0, i * 1000));
    }
    start(route);
    follow.onLocationChanged(at(route.get(2)));
    follow.onLocationChanged(at(route.get(5)));
    follow.onLocationChanged(at(route.get(10)));
    assertTrue(last().isOnroute());
    // The turn lies 72 m ahead
    assertTrue(last().getDirectionMessage().getShortText(), last().getDirectionMessage().getShortText().startsWith("72m: Right"));
  }

  /** Points far apart are filled in to 5 m at most, also between the second and third point. */
  @Test
  public void wideGapsInTheRouteAreFilledIn() {
    List<Point> route = new ArrayList<>();
    for (int x : new int[] {0, 1, 11, 12}) {   // 4 m steps: 0, 4, 44 and 48 m east
      route.add(new Point(LAT, LON + x * DLON, 0, x));
    }
    start(route);
    follow.onLocationChanged(at(route.get(0)));
    follow.onLocationChanged(fix(LAT, LON + 6 * DLON, 5));   // 24 m east, between the 2nd and 3rd point
    assertEquals(0, last().getDistance(), 3);
  }

  /** The search window that runs past the end of a round trip goes on at its start. */
  @Test
  public void searchWindowPastTheEndWrapsToTheStart() {
    // A circle of 40 points 4 m apart: the last point lies next to the first.
    List<Point> loop = new ArrayList<>();
    double r = 40 * 4 / (2 * Math.PI);
    for (int i = 0; i < 40; i++) {
      double a = 2 * Math.PI * i / 40;
      loop.add(new Point(LAT + r * Math.sin(a) * DLAT / 4, LON + r * (1 - Math.cos(a)) * DLON / 4, 0, i));
    }
    start(loop);
    follow.onLocationChanged(at(loop.get(36)));
    follow.onLocationChanged(at(loop.get(38)));
    // Over the start: the nearest point is index 1 (wrapped part), not the last point.
    follow.onLocationChanged(at(loop.get(1)));
    assertEquals(0, last().getDistance(), 0.5);
    assertEquals(4 * 38, last().getDistanceToGoInMeters(), 2);
  }
}
