/*
 * Exercises SelectMapActivity and DownloadOfflineMapManager against a local HTTP map server,
 * started once for the class from stubs/data; downloads land under filesDir/maps. names reads what
 * the picker's list holds, offline marks every network disconnected, and served fetches the
 * server's copy of a map so downloaded files can be compared byte for byte. The tests cover
 * browsing and downloading, the offline listing of local maps with deletion, the world-map
 * download when no map is chosen, and the wake lock held across overlapping downloads.
 */
package net.ixteto.walktracker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.domain.Map;
import net.ixteto.walktracker.fragments.MyDialogFragment;
import net.ixteto.walktracker.fragments.internal.OfflineMapUtils;
import net.ixteto.walktracker.managers.download.DownloadOfflineMapManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.servers.StandInServers;

/** The offline map picker against the map stand-in server, and the world-map download. */
@RunWith(RobolectricTestRunner.class)
public class SelectMapActivityTest {
  /**
   * Set only by start; JUnit makes a new instance for each test, so this stays null unless that
   * test called start.
   */
  private ActivityController<SelectMapActivity> controller;

  @BeforeClass
  public static void startServers() throws Exception {
    // Started once from the stubs/data folder with a new temporary directory, and shared by every
    // test in the class.
    StandInServers.start(new File("stubs/data"), Files.createTempDirectory("stand-ins").toFile());
  }

  @AfterClass
  public static void stopServers() {
    StandInServers.stop();
  }

  @After
  public void closeScreen() {
    // Pauses, stops and destroys the activity this test started, so it does not keep running into
    // the next test.
    if (controller != null) controller.pause().stop().destroy();
  }


  static byte[] served(String path) throws Exception {
    // Fetches the server's bytes for a map path from port 8601, the same address the downloaded
    // files are checked against.
    try (InputStream in = new URL("http://127.0.0.1:8601/maps/" + path).openStream()) {
      return in.readAllBytes();
    }
  }

  private static List<String> names(ListView list) {
    List<String> names = new ArrayList<>();
    // Collects the names of all adapter items, not only the visible rows. With no adapter yet the
    // list is empty, which lets waitFor poll before loading ends.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      names.add(((Map) list.getAdapter().getItem(i)).getName());
    }
    return names;
  }

  private static void offline() {
    Host.wifi();
    for (NetworkInfo info : ((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
      // Every NetworkInfo reported after Host.wifi is set to DISCONNECTED, so the app's
      // connectivity checks see no network.
      shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }
  }

  private SelectMapActivity start() {
    controller = Robolectric.buildActivity(SelectMapActivity.class).setup();
    return controller.get();
  }

  private static File mapsDir() {
    return new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps");
  }

  @Test
  public void browsesDownloadsAndReturnsMap() throws Exception {
    Host.wifi();
    SelectMapActivity activity = start();
    ListView list = activity.findViewById(R.id.selectMapsListView);
    ProgressBar progress = activity.findViewById(R.id.progressBar);
    // The top level lists the folders Europe and World, loaded in the background, so the test
    // waits for them.
    Host.waitFor(() -> names(list).equals(List.of("Europe", "World")));

    // Index 0 opens Europe. The first row of that level is the up-one-level entry, so Vienna's
    // index is looked up instead of assumed.
    list.performItemClick(null, 0, 0);
    Host.waitFor(() -> names(list).contains("Vienna"));
    assertEquals("^^^ --- UP ONE LEVEL --- ^^^", names(list).get(0));
    int vienna = names(list).indexOf("Vienna");

    // No network at the tap: only the alert, nothing downloaded
    offline();
    // The network is dropped between listing and tapping; the tap must show a MyDialogFragment
    // with the offline message instead of downloading.
    list.performItemClick(null, vienna, vienna);
    ShadowLooper.idleMainLooper();
    assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyDialogFragment
        && activity.getString(R.string.message_offline_cant_download_map).equals(((MyDialogFragment) f).getMessage())));

    Host.wifi();
    // Back online, the same tap downloads the map, and the activity finishes once the file is in
    // place.
    list.performItemClick(null, vienna, vienna);
    Host.waitFor(activity::isFinishing);
    Host.waitFor(() -> names(list).equals(List.of("Europe", "World")));   // list refreshed after the download

    File local = new File(mapsDir(), "europe/vienna.map");
    assertArrayEquals(served("europe/vienna.map"), Files.readAllBytes(local.toPath()));
    ShadowLooper.idleMainLooper();
    assertEquals(100, progress.getProgress());
    // The result carries the friendly name and the local File, which must equal the path under
    // maps built from the map's relative path.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("Vienna", result.getStringExtra(SelectMapActivity.INTENT_RESULT_LOCAL_FILE_FRIENDLY_NAME));
    assertEquals(local, result.getSerializableExtra(SelectMapActivity.INTENT_RESULT_LOCAL_FILE_LOCATION));
  }

  @Test
  public void offlineListsLocalMapsAndDeletes() throws Exception {
    File local = new File(mapsDir(), "europe/vienna.map");
    local.getParentFile().mkdirs();
    // A local Vienna map and a leftover world.map_tmp, dated two hours back, are written before
    // the activity starts.
    Files.write(local.toPath(), new byte[]{1, 2, 3});
    File staleTmp = new File(mapsDir(), "world.map_tmp");
    Files.write(staleTmp.toPath(), new byte[]{1});
    staleTmp.setLastModified(System.currentTimeMillis() - 2 * 3600_000L);

    offline();
    SelectMapActivity activity = start();
    ToggleButton allMaps = activity.findViewById(R.id.buttonAllMaps);
    // Offline, the all-maps toggle must be neither checked nor enabled.
    assertFalse(allMaps.isChecked() || allMaps.isEnabled());
    ListView list = activity.findViewById(R.id.selectMapsListView);
    // Only Europe appears, since the only local map sits there; the temporary world file does not
    // bring up World, and by then it has been deleted.
    Host.waitFor(() -> names(list).equals(List.of("Europe")));
    assertFalse(staleTmp.exists());

    list.performItemClick(null, 0, 0);
    Host.waitFor(() -> names(list).contains("Vienna"));
    int vienna = names(list).indexOf("Vienna");
    // The long click is invoked directly on the listener, with a row view obtained from the
    // adapter.
    list.getOnItemLongClickListener().onItemLongClick(list,
        list.getAdapter().getView(vienna, null, list), vienna, vienna);
    // The first item of the dialog's list is Delete, and the positive button of the next dialog
    // confirms it.
    ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);   // Delete
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    TextView message = activity.findViewById(R.id.messageTextView);
    // With its only map gone the list is empty, and the message view shows message_no_maps.
    Host.waitFor(() -> activity.getString(R.string.message_no_maps).contentEquals(message.getText()));
    assertFalse(local.exists());
  }

  @Test
  public void worldMapIsDownloadedWhenNoMapIsChosen() throws Exception {
    Host.wifi();
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    // With no map chosen, initMap returns false and starts downloading world.map in the
    // background.
    assertFalse(OfflineMapUtils.initMap(activity, null));

    File world = new File(mapsDir(), "world.map");
    Host.waitFor(world::exists);
    assertArrayEquals(served("world.map"), Files.readAllBytes(world.toPath()));
    // The common OfflineMapUtils then reports the world map as present.
    assertTrue(net.ixteto.walktracker.common.OfflineMapUtils.checkDownloadedWorldMap(activity));
  }

  @Test
  public void theDeviceStaysAwakeUntilTheLastDownloadEndsAndAnErrorPageIsNoMap() throws Exception {
    Host.wifi();
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // A server that answers only when the test lets it
    CountDownLatch answer = new CountDownLatch(1);
    // A server on a free port whose handler blocks on the latch, so the first download stays open
    // until the test counts down; it then answers with three bytes.
    HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    slow.createContext("/", exchange -> {
      try {
        answer.await();
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
      exchange.sendResponseHeaders(200, 3);
      exchange.getResponseBody().write(new byte[]{1, 2, 3});
      exchange.close();
    });
    slow.start();
    DownloadOfflineMapManager manager = DownloadOfflineMapManager.getInstance();
    File first = new File(mapsDir(), "slow.map");
    File second = new File(mapsDir(), "europe/vienna.map");
    File missing = new File(mapsDir(), "europe/gone.map");
    try {
      // Two downloads are queued back to back; the second, from the regular server, finishes while
      // the first is still blocked.
      manager.download(activity, new Map(false, "Slow", "http://127.0.0.1:" + slow.getAddress().getPort() + "/", "slow.map", null, null, first, null), true);
      manager.download(activity, new Map(false, "Vienna", "http://127.0.0.1:8601/maps/", "europe/vienna.map", null, null, second, null), true);
      Host.waitFor(second::exists);
      // After a short wait and a looper idle the newest wake lock must still be held, because one
      // download is still running.
      Thread.sleep(300);
      ShadowLooper.idleMainLooper();
      assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());   // the first still downloads
      answer.countDown();
      // Releasing the latch lets the first download finish; only then is the lock released, and
      // the three-byte file must exist.
      Host.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
      assertTrue(first.exists());

      // gone.map is not on the server, so the answer is an error page; no file may be left behind,
      // and the lock is released again.
      manager.download(activity, new Map(false, "Gone", "http://127.0.0.1:8601/maps/", "europe/gone.map", null, null, missing, null), true);
      Host.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
      assertFalse(missing.exists());
    } finally {
      // Counted down again in finally so the blocked handler thread returns even when an assertion
      // failed earlier; the server then stops with no delay.
      answer.countDown();
      slow.stop(0);
    }
  }
}
