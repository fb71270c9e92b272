/*
 * Drives MainActivity with ACTION_VIEW intents whose content URIs are backed by in-memory GPX
 * text. It then follows the import dialogs the activity shows and reads the stored points back
 * from PointsDataSource. gpx and trk build the document, view registers it with the shadow content
 * resolver, and awaitDialog waits for each dialog in turn. The dialog just answered is passed in
 * as previous, so a result dialog with the same title is not mistaken for the one before it.
 */
package net.ixteto.walktracker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.managers.track.TrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A GPX file handed to MainActivity by a VIEW intent becomes a new trip. */
@RunWith(RobolectricTestRunner.class)
public class GpxImportTest {

  /**
   * Wraps the given track fragments in a GPX 1.1 document with a metadata name, keeping their
   * order; with no tracks the document holds metadata only.
   */
  private static String gpx(String... tracks) {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"x\">"
        + "<metadata><name>m</name></metadata>");
    for (String t : tracks) {
      sb.append(t);
    }
    return sb.append("</gpx>").toString();
  }

  /**
   * Builds one track with its name and a single segment that holds the given points in order.
   */
  private static String trk(String name, String... points) {
    StringBuilder sb = new StringBuilder("<trk><name>" + name + "</name><trkseg>");
    for (String p : points) {
      sb.append(p);
    }
    return sb.append("</trkseg></trk>").toString();
  }

  private static Intent view(String name, String content) {
    Uri uri = Uri.parse("content://net.ixteto.test.files/" + name);
    // The URI is registered with Robolectric's shadow content resolver, so opening it yields the
    // UTF-8 bytes of content; each test uses its own file name and a fresh stream.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
        .registerInputStream(uri, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    return new Intent(Intent.ACTION_VIEW, uri);
  }

  /** The next import dialog after previous (the screen may show its location dialog first). */
  private static AlertDialog awaitDialog(AlertDialog previous, int title) throws InterruptedException {
    String text = RuntimeEnvironment.getApplication().getString(title);
    // Polls until the newest alert dialog is a different object from previous, is not null and
    // carries the expected title. Comparing identity lets two dialogs with the same title be told
    // apart.
    Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog() != null
        && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    return ShadowAlertDialog.getLatestAlertDialog();
  }


  @Test
  public void oneTrackIsConfirmedAndStoredAsNewTripKeepingWesternAndSouthernPoints() throws Exception {
    Host.wifi();
    // The data source is initialised before the activity exists so that getNewTripId can be read
    // first; the import is expected to store its points under that id.
    PointsDataSource.getInstance().init(RuntimeEnvironment.getApplication());
    int newTrip = PointsDataSource.getInstance().getNewTripId();
    Intent intent = view("walk.gpx", gpx(trk("Rio",
        "<trkpt lat=\"-22.95\" lon=\"-43.21\"><ele>10</ele><time>2024-05-01T10:00:00Z</time></trkpt>",
        "<trkpt lat=\"-22.96\" lon=\"-43.22\"><ele>12</ele><time>2024-05-01T10:01:00Z</time></trkpt>")));
    Robolectric.buildActivity(MainActivity.class, intent).setup();

    // Passing null accepts the first dialog with the import title, whatever was shown before it.
    AlertDialog confirm = awaitDialog(null, R.string.import_gpx_title);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.import_gpx_are_you_sure),
        shadowOf(confirm).getMessage());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    // The result dialog has the same title as the confirmation, so confirm is passed as previous
    // to wait for a new dialog.
    AlertDialog result = awaitDialog(confirm, R.string.import_gpx_title);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.import_gpx_result_ok, 2),
        shadowOf(result).getMessage());
    // Points come back in file order. The second one keeps its negative latitude and longitude,
    // and its time element is stored as epoch milliseconds; elevation is not checked.
    List<Point> stored = PointsDataSource.getInstance().getPoints(newTrip);
    assertEquals(2, stored.size());
    assertEquals(-22.96, stored.get(1).getLatitude(), 1e-9);
    assertEquals(-43.22, stored.get(1).getLongitude(), 1e-9);
    assertEquals(1714557660000d, stored.get(1).getTimeAtPoint(), 0);
  }

  @Test
  public void severalTracksAreOfferedNonGpxIsRefusedAndNothingIsImportedWhileTracking() throws Exception {
    Host.wifi();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    int newTrip = PointsDataSource.getInstance().getNewTripId();

    // Several tracks: the user picks one by name.
    controller.newIntent(view("two.gpx", gpx(
        trk("First", "<trkpt lat=\"1\" lon=\"1\"/>"),
        trk("Second", "<trkpt lat=\"2\" lon=\"2\"/>", "<trkpt lat=\"2.1\" lon=\"2.1\"/>", "<trkpt lat=\"2.2\" lon=\"2.2\"/>"))));
    // newIntent delivers the file to the activity that is already running; with two tracks the app
    // first asks for one, listing the track names in file order.
    AlertDialog choose = awaitDialog(null, R.string.import_gpx_select_from_multiple);
    assertArrayEquals(new CharSequence[]{"First", "Second"}, shadowOf(choose).getItems());
    // Index 1 picks Second, whose three points give the count of 3 in the result message and in
    // the new trip.
    shadowOf(choose).clickOnItem(1);
    AlertDialog result = awaitDialog(choose, R.string.import_gpx_title);
    assertEquals(activity.getString(R.string.import_gpx_result_ok, 3), shadowOf(result).getMessage());
    assertEquals(3, PointsDataSource.getInstance().getPoints(newTrip).size());

    // A file that is not GPX.
    controller.newIntent(view("notes.gpx", "<html><body>no track</body></html>"));
    // result is passed as previous because the error dialog reuses the import title.
    AlertDialog error = awaitDialog(result, R.string.import_gpx_title);
    assertEquals(activity.getString(R.string.import_gpx_result_invalid), shadowOf(error).getMessage());

    // While tracking the import is refused and nothing is read.
    TrackManager.getInstance().startTrip(SettingsUtils.getTrackingSettings(activity), TrackManager.Origin.MANUAL);
    try {
      controller.newIntent(view("later.gpx", gpx(trk("Later", "<trkpt lat=\"3\" lon=\"3\"/>"))));
      // No dialog with the import title is expected here, so the test waits a fixed 200 ms for the
      // background read, then idles the main looper before checking the newest dialog's title.
      Thread.sleep(200);
      ShadowLooper.idleMainLooper();
      assertEquals(activity.getString(R.string.popup_title_import_while_tracking),
          shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    } finally {
      // TrackManager is a singleton, so the trip is stopped even when an assertion fails;
      // otherwise tracking state would carry over into later tests.
      TrackManager.getInstance().stopTrip(TrackManager.Origin.MANUAL);
    }
  }
}
