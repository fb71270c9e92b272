/*
 * Records walks through the Track tab, with GPS fixes fed through Robolectric's LocationManager
 * shadow and a TrackService built by hand. setUp grants notifications, enables GPS and registers
 * the service's binder for bindService. start() launches MainActivity, checks that it asked for
 * TrackService and runs the service's start command, and walk() presses Start, Pause, Resume and
 * Stop around four fixes. The tests check the stored points, the shown figures, the notifications
 * and the map warnings on both map types, and also the location permission flow through the app's
 * explanation dialog.
 */
package net.ixteto.walktracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.services.TrackService;

import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.renderer.TileRendererLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.servers.MapFileWriter;

/** A walk recorded from the Track tab, with the GPS fixes fed through the LocationManager shadow. */
@RunWith(RobolectricTestRunner.class)
public class TrackFragmentTest {
  private Application app;
  private LocationManager locationManager;
  private ServiceController<TrackService> service;
  /**
   * Taken once per test instance as the base for every fix's wall-clock time.
   */
  private final long clock = System.currentTimeMillis();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Host.wifi();
    // Granting the notification permission up front lets the tracking notifications be posted and
    // found by notified().
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    locationManager = app.getSystemService(LocationManager.class);
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Robolectric runs no service by itself: the host's TrackService is built here and handed to bindService.
    service = Robolectric.buildService(TrackService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackService.class),
        service.get().onBind(new Intent(app, TrackService.class)));
  }

  @Test
  public void recordsWalkOnOfflineMap() throws Exception {
    File map = new File(app.getFilesDir(), "maps/vienna.map");
    map.getParentFile().mkdirs();
    // The chosen map covers 48.15 to 48.25 latitude and 16.30 to 16.45 longitude, with a city POI
    // for Wien, so the walk's fixes near 48.2, 16.37 lie inside it.
    MapFileWriter.write(map, 48.15, 16.30, 48.25, 16.45, 14,
        List.of(new MapFileWriter.Poi(48.2082, 16.3738, "place=city", "Wien")), List.of());
    // A second map spanning −60 to 70 latitude lies in the same folder; the layer check below
    // finds it at the bottom.
    MapFileWriter.write(new File(app.getFilesDir(), "maps/world.map"), -60, -170, 70, 170, 3, List.of(), List.of());
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_offlineMaps", true)
        .putString("pref_trackingDistanceProgressNotification", "20").commit();
    SettingsUtils.putToPreferencesOfflineMapLocation(app, map);

    TrackOfflineFragment fragment = (TrackOfflineFragment) start();
    View view = fragment.requireView();
    ViewGroup pointer = view.findViewById(R.id.currentPositionOverlay);
    int trip = walk(view);

    // Three points are stored, from fixes 0, 1 and 3, because fix 2 came during the pause.
    assertEquals(3, PointsDataSource.getInstance().getPoints(trip).size());
    assertEquals("3", text(view, R.id.tripPointsTextView));
    assertEquals(String.valueOf(trip), text(view, R.id.tripIdTextView));
    // The last fix's latitude is 48.2 + 3 × 0.0000899 = 48.2002697, shown to four places as
    // 48.2003.
    assertEquals("48.2003", text(view, R.id.latitudeTextView));
    // The fixes report 2 m/s, and 2 × 3.6 = 7.2 km/h.
    assertEquals("7.2 km/h", text(view, R.id.speedTextView));
    assertTrue(notified(R.string.notification_distance_title)); // 20 m walked
    assertEquals(TrackManager.State.STOPPED, TrackManager.getInstance().getState());
    // The mapsforge map is open and the pointer drawn over it; the position lies inside the map.
    Host.waitFor(() -> pointer.getChildCount() == 1);
    // The world map lies below the chosen map; the warning goes by the chosen map's area.
    Layers layers = ((MapView) view.findViewById(R.id.mapView)).getLayerManager().getLayers();
    // Layer 0 is the world map, recognised by its minimum latitude of −60.
    assertEquals(-60, ((TileRendererLayer) layers.get(0)).getMapDataStore().boundingBox().minLatitude, 1e-6);
    // The position lies inside the chosen map, so there is no warning yet.
    assertEquals(View.INVISIBLE, view.findViewById(R.id.buttonWarning).getVisibility());
    // Step −1000 gives latitude 48.2 − 0.0899 = 48.1101, south of the 48.15 edge, so the warning
    // appears.
    fix(-1000, 20_000); // 10 km south, off the map
    assertEquals(View.VISIBLE, view.findViewById(R.id.buttonWarning).getVisibility());
    assertEquals(app.getString(R.string.message_offline_map_outside_bounds), dialog(fragment.requireActivity()).getMessage());
  }

  @Test
  public void recordsWalkOnWebMap() {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_offlineMaps", false).commit();
    TrackOsmFragment fragment = (TrackOsmFragment) start();
    View view = fragment.requireView();
    WebView webView = view.findViewById(R.id.webview);
    // The web map starts by loading track.html.
    assertEquals("file:///android_asset/track.html", shadowOf(webView).getLastLoadedUrl());
    // The page has loaded.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/track.html");
    // Once the page has finished, the fragment sends the snap state, off at first.
    assertEquals("javascript:snapPositionChecked(false)", shadowOf(webView).getLastLoadedUrl());
    view.findViewById(R.id.buttonSnapPosition).performClick();
    // The snap button toggles the state and tells the page.
    assertEquals("javascript:snapPositionChecked(true)", shadowOf(webView).getLastLoadedUrl());

    int trip = walk(view);

    // These are the same three stored points as on the offline map; the expected latitude below
    // uses the same expression as fix(3, …), so its decimal text matches the page call exactly.
    assertEquals(3, PointsDataSource.getInstance().getPoints(trip).size());
    // The page draws the last fix, as stopped now.
    assertEquals("javascript:setCurrentPosition(16.37," + (48.2 + 3 * 0.0000899) + ",false,false)",
        shadowOf(webView).getLastLoadedUrl());
  }

  /** The location grant and denial (request 1) reach CommonFragment's dispatcher. */
  @Test
  public void locationPermissionResultReachesCommonFragment() {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_offlineMaps", false).commit();
    // No location permission is granted in this test, so the app shows its explanation first.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();

    // Cancel on the app's explanation: asked again at the next start
    ShadowLooper.idleMainLooper();
    ((AlertDialog) dialog(activity).requireDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    // A full stop and restart of the activity makes the app ask again, as on a fresh start.
    controller.pause().stop().restart().start().resume();
    answerLocationRequest(activity, PackageManager.PERMISSION_DENIED);
    // After a denial the app explains why it needs location and starts no service.
    assertEquals(app.getString(R.string.message_location_permission), dialog(activity).getMessage());
    assertEquals(null, shadowOf(app).getNextStartedService());

    // Back to the app: asked again, and granted this time.
    controller.pause().stop().restart().start().resume();
    answerLocationRequest(activity, PackageManager.PERMISSION_GRANTED);
    // A grant leads to TrackService being started.
    assertEquals(TrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  /** OK on the app's explanation, then the system's answer to the permission request it makes. */
  private static void answerLocationRequest(MainActivity activity, int answer) {
    // Lets the explanation dialog appear before it is looked up.
    ShadowLooper.idleMainLooper();
    MyDialogFragment explanation = dialog(activity);
    assertEquals(activity.getString(R.string.message_location_permission_long), explanation.getMessage());
    ((AlertDialog) explanation.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // Robolectric records the system permission request as an activity started for a result;
    // answering it with the permission-result extras delivers the outcome to the activity.
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    if (answer == PackageManager.PERMISSION_GRANTED) {
      // The shadow grant keeps later permission checks in step with the answer given.
      shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
    ShadowLooper.idleMainLooper();
  }

  /**
   * Returns null when no dialog with that tag is shown, and the callers' next call then throws
   * NullPointerException.
   */
  private static MyDialogFragment dialog(FragmentActivity activity) {
    return (MyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
  }

  /** Starts the app with location granted; TrackService is asked to start and runs as Android would run it. */
  private TrackFragment start() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // Robolectric only records the service start; the intent is then handed to the service built
    // in setUp.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(TrackService.class.getName(), started.getComponent().getClassName());
    // Runs the start command with flags 0 and start id 1; the service must then be in the
    // foreground with a notification.
    service.withIntent(started).startCommand(0, 1);
    assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    return (TrackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** Start, two fixes, Pause (one fix, not stored), Resume, one fix, Stop; returns the trip id. */
  private int walk(View view) {
    // Start begins a new trip; idling lets the manager reach TRACKING and post its notification.
    view.findViewById(R.id.radioStart).performClick();
    ShadowLooper.idleMainLooper();
    TrackManager trackManager = TrackManager.getInstance();
    assertEquals(TrackManager.State.TRACKING, trackManager.getState());
    assertTrue(notified(R.string.notification_is_tracking_title));
    // The trip id is read while tracking and returned for the checks on stored points.
    int trip = trackManager.getTripId();

    fix(0, 0);
    fix(1, 5_000);
    view.findViewById(R.id.radioPause).performClick();
    // Pause and Stop each ask for confirmation, which confirm() accepts.
    confirm();
    assertEquals(TrackManager.State.PAUSED, trackManager.getState());
    // This fix arrives during the pause and is not stored.
    fix(2, 10_000);
    view.findViewById(R.id.radioResume).performClick();
    ShadowLooper.idleMainLooper();
    fix(3, 15_000);
    // Three points are counted before Stop.
    assertEquals("3", text(view, R.id.tripPointsTextView));
    view.findViewById(R.id.radioStop).performClick();
    confirm();
    return trip;
  }

  /** A GPS fix 10 m further north per step (7.2 km/h at 5 s a step), 5 m accurate, near Vienna's centre. */
  private void fix(int step, long offset) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    // 0.0000899 degrees of latitude is about 10 m, and 10 m per 5 s step is 2 m/s, the speed set
    // below.
    location.setLatitude(48.2 + step * 0.0000899);
    location.setLongitude(16.37);
    location.setAccuracy(5);
    location.setSpeed(2);
    location.setTime(clock + offset);
    // Elapsed realtime follows the same offset converted from milliseconds to nanoseconds: 5,000
    // ms becomes 5,000,000,000 ns.
    location.setElapsedRealtimeNanos(offset * 1_000_000L);
    shadowOf(locationManager).simulateLocation(location);
    // Idling after each fix lets the listeners finish before the next step.
    ShadowLooper.idleMainLooper();
  }

  private static void confirm() {
    // Idles first so the dialog is showing before the latest one is taken.
    ShadowLooper.idleMainLooper();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  private boolean notified(int title) {
    List<String> titles = new ArrayList<>();
    for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
      // String.valueOf turns a missing title into the text "null", which matches no resource
      // string.
      titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
    return titles.contains(app.getString(title));
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

}
