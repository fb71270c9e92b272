/*
 * Checks the Trips tab against a walk written straight into the points store. startServers brings
 * up StandInServers and retries while its fixed ports are taken, wifi sets the connection state,
 * storeWalk writes five points along LONS, and openTrips launches MainActivity, selects the tab
 * and blocks until the list and its totals appear. ShowMapFragmentTest reuses these static
 * helpers. The after-hook stops the servers once each test ends, so any test that needs them
 * starts them itself.
 */
package net.ixteto.walktracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.net.BindException;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Point.PointType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.StandInServers;

/** The Trips tab (SelectTripFragment) over stored points, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SelectTripFragmentTest {
  /** A walk from Purkersdorf towards Wien along grid nodes of the elevation stand-in (400, 430, 330, 250, 185 m). */
  static final double[] LONS = {16.15, 16.20, 16.25, 16.30, 16.35};

  /**
   * Gives each test a fresh folder, which the tests hand to startServers as the servers' working
   * directory.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs after every test so the fixed ports are free for the next test or the next run.
   */
  @After
  public void stopServers() {
    StandInServers.stop();
  }

  /** Starts the stand-in servers; their ports are fixed, so waits while another run on this machine holds them. */
  public static void startServers(File workDir) throws Exception {
    // Tries up to 1201 times with a 100 ms pause between tries, so it gives up after about 1200 ×
    // 100 ms = two minutes and rethrows the last BindException.
    for (int i = 0; ; i++) {
      try {
        StandInServers.start(new File("stubs/data"), workDir);
        return;
      } catch (BindException e) {
        // Stops before the next try so each attempt begins from a stopped state.
        StandInServers.stop();
        if (i == 1200) throw e;
        Thread.sleep(100);
      }
    }
  }

  /** The host's Wi-Fi, connected or not. */
  public static void wifi(boolean connected) {
    Host.wifi();
    // After Host.wifi(), every NetworkInfo the ConnectivityManager reports is forced to CONNECTED
    // or DISCONNECTED, so code that checks the connection sees the requested state.
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    for (NetworkInfo info : cm.getAllNetworkInfo()) {
      shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
  }

  /** Stores the walk's points (45 min apart, GPS altitude 0) as the tracker does; returns the trip id. */
  public static int storeWalk() {
    PointsDataSource points = PointsDataSource.getInstance();
    // The singleton is initialised with the Robolectric application before use; getNewTripId then
    // gives the id that all five points share.
    points.init(RuntimeEnvironment.getApplication());
    int trip = points.getNewTripId();
    for (int i = 0; i < LONS.length; i++) {
      // Each point lies at latitude 48.2 and the next longitude from LONS, its time 2,700,000 ms
      // after the one before, so the five points span 4 × 2,700,000 = 10,800,000 ms, three hours.
      points.addNewPoint(new Point(48.2, LONS[i], 0, 1714557600000L + i * 2700000L), trip, PointType.INTERNAL_MANUAL);
    }
    return trip;
  }

  /** Starts the app, taps the Trips tab and waits until the completed list and its totals show. */
  public static MainActivity openTrips() throws InterruptedException {
    // setup() takes the activity through create, start and resume, so its views exist before the
    // tab is selected.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.butTrips);
    String total = activity.getString(R.string.message_total_distance);
    // Waits for both the list view and a message that begins with the total-distance text, since
    // callers read both right after this returns.
    Host.waitFor(() -> activity.findViewById(R.id.selectTripsListView) != null
        && ((TextView) activity.findViewById(R.id.messageTextView)).getText().toString().startsWith(total));
    return activity;
  }


  /**
   * Builds only the first row through the adapter, with no recycled view, and returns its child
   * with the given id; the tests store a single walk, so row 0 is that walk.
   */
  static TextView rowText(ListView list, int id) {
    return list.getAdapter().getView(0, null, list).findViewById(id);
  }

  @Test
  public void tripsTabListsTheWalkWithPlaceShowsLinkAndDeletesOnLongPress() throws Exception {
    // The servers start before the app so that anything the Trips tab fetches over the network can
    // be answered.
    startServers(tmp.newFolder());
    Host.wifi();
    int id = storeWalk();
    MainActivity activity = openTrips();

    ListView list = activity.findViewById(R.id.selectTripsListView);
    assertEquals(1, list.getAdapter().getCount());
    // The hour is matched by two wildcard characters because it depends on the JVM's time zone;
    // the row shows the distance with one decimal, 14.9 km.
    assertTrue(rowText(list, R.id.dateTimeTextView).getText().toString().matches("01-05-2024 ..:00 \\| 14\\.9 km"));
    assertEquals("Purkersdorf, Österreich", rowText(list, R.id.geocodingTextView).getText().toString());
    // The totals line rounds the same 14.9 km to a whole 15 km and counts one trip.
    assertEquals(activity.getString(R.string.message_total_distance) + " 15 km / "
        + activity.getString(R.string.message_number_of_trips) + "1",
        ((TextView) activity.findViewById(R.id.messageTextView)).getText().toString());

    View link = activity.findViewById(R.id.trackCompilerLinkTextView);
    // The link is not visible at once, so the test waits before clicking it.
    Host.waitFor(() -> link.getVisibility() == View.VISIBLE);
    link.performClick();
    // The click starts an activity whose data is the track compiler page on the loopback address.
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals("http://127.0.0.1:8604/track-compiler", view.getDataString());

    // Calls the long-click listener directly with row 0's view, position 0 and id 0, which opens
    // the delete confirmation.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the work posted by the positive button, so the toast and the deletion have happened
    // before the asserts.
    ShadowLooper.idleMainLooper();
    assertEquals("successfully deleted trip", ShadowToast.getTextOfLatestToast());
    // Both the stored points and the trip summary row are gone.
    assertTrue(PointsDataSource.getInstance().getPoints(id).isEmpty());
    assertNull(TripsDataSource.getInstance().getTrip(id));
    // With the only trip deleted, the message switches from the totals to the no-trips text.
    Host.waitFor(() -> activity.getString(R.string.message_no_trips)
        .equals(((TextView) activity.findViewById(R.id.messageTextView)).getText().toString()));
  }

  @Test
  public void withoutNetworkTheWalkIsListedWithoutPlace() throws Exception {
    startServers(tmp.newFolder());
    // The network is off before the walk is stored and the tab opens, so no place name can be
    // fetched.
    wifi(false);
    int id = storeWalk();
    MainActivity activity = openTrips();

    ListView list = activity.findViewById(R.id.selectTripsListView);
    // The row's place field is empty, and the stored trip's end-point name is an empty string
    // rather than null.
    assertEquals("", rowText(list, R.id.geocodingTextView).getText().toString());
    assertEquals("", TripsDataSource.getInstance().getTrip(id).getEndPointFriendlyName());
  }
}
