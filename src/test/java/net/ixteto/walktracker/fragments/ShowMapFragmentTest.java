/*
 * Checks how a tapped trip is drawn, either on the offline mapsforge map or on the trip.html page
 * in a WebView. RecordingWebView replaces Robolectric's WebView shadow for the whole class and
 * keeps every loadUrl in a static list, which the before-hook clears and call() searches for the
 * latest call with a given prefix. The tests store the walk through SelectTripFragmentTest, open
 * the Trips tab with its helpers and tap row 0. They then check the map layers or the page's
 * script calls, the wait for a network, and the switch of map type after the setting changes.
 */
package net.ixteto.walktracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.db.TripsDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubs.servers.StandInServers;

/** A tapped trip shown on the offline map or on the web map page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowMapFragmentTest.RecordingWebView.class)
public class ShowMapFragmentTest {
  /** Robolectric's WebView keeps only the last URL; this keeps every one, as the page's script calls. */
  @Implements(WebView.class)
  public static class RecordingWebView extends ShadowWebView {
    /**
     * Static, so the tests read it without the shadow instance; it outlives each test and is
     * cleared in start().
     */
    static final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
      urls.add(url);
      // Passing the URL on keeps getLastLoadedUrl working for the assertions that use it.
      super.loadUrl(url);
    }
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void start() throws Exception {
    // Clears URLs left over from the previous test, since the list is static.
    RecordingWebView.urls.clear();
    Host.wifi();
  }

  @After
  public void stopServers() {
    // Runs after every test, whether or not that test started the servers, so their fixed ports
    // are free again.
    StandInServers.stop();
  }

  private static MainActivity tapWalk(int id) throws InterruptedException {
    MainActivity activity = SelectTripFragmentTest.openTrips();
    // The list's altitude lookup runs in the background: the tap waits for its elevation figures.
    Host.waitFor(() -> TripsDataSource.getInstance().getTrip(id).getDifficulty() > 0);
    return tap(activity);
  }

  private static MainActivity tap(MainActivity activity) {
    ListView list = activity.findViewById(R.id.selectTripsListView);
    // performItemClick with row 0's view and position 0 goes through the list's item-click
    // listener as a real tap would.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    return activity;
  }

  private static String call(String prefix) {
    // reduce keeps the last matching URL, so a page filled twice is judged by its latest call;
    // without a match it returns an empty string, and the contains checks then fail.
    return RecordingWebView.urls.stream().filter(u -> u.startsWith(prefix)).reduce((a, b) -> b).orElse("");
  }

  @Test
  public void offlineMapShowsTrackMarkersInfoSavesPicturesAndWarnsOutsideTheMap() throws Exception {
    File served = tmp.newFolder();
    SelectTripFragmentTest.startServers(served);
    File map = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps/vienna.map");
    map.getParentFile().mkdirs();
    // startServers leaves maps/europe/vienna.map in the served folder; it is copied into the app's
    // files directory, where the offline-map setting then points.
    Files.copy(new File(served, "maps/europe/vienna.map").toPath(), map.toPath());
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_offlineMaps", true).commit();
    SettingsUtils.putToPreferencesOfflineMapLocation(RuntimeEnvironment.getApplication(), map);
    int id = SelectTripFragmentTest.storeWalk();
    MainActivity activity = tapWalk(id);

    // Waits for more than three layers, because the last three are read by position below.
    Host.waitFor(() -> activity.findViewById(R.id.mapView) != null
        && ((MapView) activity.findViewById(R.id.mapView)).getLayerManager().getLayers().size() > 3);
    MapView mapView = activity.findViewById(R.id.mapView);
    List<Layer> layers = new ArrayList<>();
    mapView.getLayerManager().getLayers().forEach(layers::add);
    // Layers are counted from the end: the track polyline third from last, then the finish marker,
    // then the start marker.
    Polyline track = (Polyline) layers.get(layers.size() - 3);
    // The polyline has one node per stored point, five, and node 2 is the middle longitude 16.25.
    assertEquals(5, track.getLatLongs().size());
    assertEquals(16.25, track.getLatLongs().get(2).longitude, 1e-9);
    assertEquals(16.35, ((Marker) layers.get(layers.size() - 2)).getLatLong().longitude, 1e-9); // finish
    assertEquals(16.15, ((Marker) layers.get(layers.size() - 1)).getLatLong().longitude, 1e-9); // start
    // The info panel is loaded as HTML data, so its last loadData call is read.
    String info = shadowOf((WebView) activity.findViewById(R.id.textviewInfo)).getLastLoadData().data;
    assertTrue(info, info.contains(activity.getString(R.string.info_message_distance) + "</td><td>14.9 km"));
    // Ascent and descent follow the node heights 400, 430, 330, 250 and 185 m: up 430 − 400 = 30,
    // down 100 + 80 + 65 = 245.
    assertTrue(info, info.contains("+30 m -245 m"));

    // The walk leaves the chosen map's area (Wien's centre): the warning shows and explains.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonWarning).getVisibility());
    // The dialog fragment is found by its tag and holds the outside-bounds message.
    assertEquals(activity.getString(R.string.message_offline_map_outside_bounds),
        ((MyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyDialogFragment")).getMessage());

    // The map picture and its thumbnail are written in the background, so the test waits until
    // both files have content.
    File picture = new File(activity.getExternalFilesDir(null), "trip_map_" + id + ".png");
    File thumbnail = new File(activity.getFilesDir(), "thumb_" + id + ".png");
    Host.waitFor(() -> picture.length() > 0 && thumbnail.length() > 0);
  }

  @Test
  public void webMapPageGetsTrackStartAndFinishMarkersAndInfoAndCallsBack() throws Exception {
    // No servers are started here; the page is only checked for the calls the fragment makes into
    // it.
    int id = SelectTripFragmentTest.storeWalk();
    MainActivity activity = tap(SelectTripFragmentTest.openTrips());
    Host.waitFor(() -> activity.findViewById(R.id.webview) != null);
    WebView web = activity.findViewById(R.id.webview);
    // Robolectric does not run the page, so onPageFinished is called by hand to make the fragment
    // send its script calls.
    assertEquals("file:///android_asset/trip.html", shadowOf(web).getLastLoadedUrl());
    shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/trip.html");

    // init receives the track as GPX text, recognised by its trkpt elements.
    assertTrue(call("javascript:init('").contains("trkpt"));
    // The start marker at the first point, the finish marker at the last.
    assertTrue(RecordingWebView.urls.contains("javascript:addMarker(16.15,48.2,false)"));
    // addMarker takes longitude, then latitude, then true only for the finish.
    assertTrue(RecordingWebView.urls.contains("javascript:addMarker(16.35,48.2,true)"));
    String distance = activity.getString(R.string.info_message_distance);
    assertTrue(call("javascript:setInfoDiv('").contains(distance + "</td><td>14.9 km"));

    // The info table's distance cell hides that field; the page is loaded and filled again.
    ((ShowMapFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("TripInfoAndroid")).disableField(1);
    // disableField(1) clears bit 1 of the stored info-fields mask; the wait ends once the setting
    // reads back with that bit cleared.
    Host.waitFor(() -> (SettingsUtils.getTripShowInfoFields(activity) & 1) == 0);
    // Firing onPageFinished again makes the fragment fill the page anew, this time without the
    // distance row.
    shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/trip.html");
    assertFalse(call("javascript:setInfoDiv('").contains(distance));

    // The page is asked for its picture and hands it back as a data URL.
    Host.waitFor(() -> RecordingWebView.urls.contains("javascript:captureScreenshot()"));
    // A 40 by 30 PNG is base64-encoded with NO_WRAP, so the data URL has no line breaks, and
    // handed to the page's callback.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    Object page = shadowOf(web).getJavascriptInterface("Android");
    // The Android interface object is reached through reflection, since its class is not used by
    // name in this test.
    page.getClass().getMethod("onScreenshotCaptured", String.class)
        .invoke(page, "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    // Both files have content straight after the call, with no wait.
    assertTrue(new File(activity.getExternalFilesDir(null), "trip_map_" + id + ".png").length() > 0);
    assertTrue(new File(activity.getFilesDir(), "thumb_" + id + ".png").length() > 0);
  }

  @Test
  public void withoutNetworkTheWebMapWaitsAndLoadsWhenOnline() throws Exception {
    // Wi-Fi is off before the trip is opened, so the web map must not load.
    SelectTripFragmentTest.wifi(false);
    SelectTripFragmentTest.storeWalk();
    MainActivity activity = tap(SelectTripFragmentTest.openTrips());
    Host.waitFor(() -> activity.findViewById(R.id.webview) != null);
    assertEquals(activity.getString(R.string.message_offline_load_map_when_online),
        ((MyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyDialogFragment")).getMessage());
    // The page itself is not loaded while offline.
    assertFalse(RecordingWebView.urls.contains("file:///android_asset/trip.html"));
    ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
    // Exactly one network callback waits for connectivity.
    assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
    // Leaving the map: it no longer waits for a network; back on it, it waits again
    activity.getOnBackPressedDispatcher().onBackPressed();
    ShadowLooper.idleMainLooper();
    // Leaving the map removes its callback, so none remains.
    assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
    tap(activity);
    // Opening the trip again registers a callback anew.
    Host.waitFor(() -> shadowOf(cm).getNetworkCallbacks().size() == 1);

    SelectTripFragmentTest.wifi(true);
    // Iterates over a copy, so a callback that unregisters itself when the network becomes
    // available does not change the list being walked.
    for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
      callback.onAvailable(cm.getActiveNetwork());
    }
    // Once the network is available, the page is loaded.
    Host.waitFor(() -> RecordingWebView.urls.contains("file:///android_asset/trip.html"));
  }

  @Test
  public void afterTheMapSettingChangesATripOpensOnTheOtherMap() throws Exception {
    SelectTripFragmentTest.storeWalk();
    MainActivity activity = tap(SelectTripFragmentTest.openTrips());
    // Offline maps are off by default, so the web map fragment opens first.
    Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShowMapOsmFragment);
    activity.getOnBackPressedDispatcher().onBackPressed();
    // Offline maps turned on in the settings, then back in the app
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_offlineMaps", true).commit();
    // Pausing and resuming the activity lets it read the changed preference, as returning from the
    // settings screen would.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    tap(activity);
    // The next tap on the same trip opens the offline map fragment.
    Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShowMapOfflineFragment);
  }
}
