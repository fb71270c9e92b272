/*
 * Checks the two ways a shown trip is shared. storeTrip writes the points and a Trip summary built
 * from TripHelper's distance, speed and duration, with the fixed name Wien, and showTrip opens the
 * trip through MainActivity.onTripClick as the list does. The test then picks GPX in the share
 * dialog and follows the chooser intent to the written file. After that it uses the menu's picture
 * entry and drives ShareImageActivity through a cancelled and then a completed image pick to its
 * PNG share.
 */
package net.ixteto.walktracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

import androidx.core.content.FileProvider;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.activities.ShareImageActivity;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.BasicTrip.SourceType;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Point.PointType;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.managers.follow.FollowManagerTest;
import net.ixteto.walktracker.trip.TripHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Sharing a shown trip. */
@RunWith(RobolectricTestRunner.class)
public class ShareTripTest {

  /** Stores the points as a trip recorded by the app, with its summary row. */
  public static Trip storeTrip(List<Point> points, SourceType source) {
    Context app = RuntimeEnvironment.getApplication();
    // Both singletons are initialised with the application, because the points go to
    // PointsDataSource and the summary row to TripsDataSource.
    PointsDataSource pointsDataSource = PointsDataSource.getInstance();
    pointsDataSource.init(app);
    TripsDataSource.getInstance().init(app);
    int id = pointsDataSource.getNewTripId();
    points.forEach(p -> pointsDataSource.addNewPoint(p, id, PointType.INTERNAL_MANUAL));
    // The summary takes its time and position from the last point, so an empty list throws
    // IndexOutOfBoundsException here.
    Point end = points.get(points.size() - 1);
    Trip trip = new Trip(id, source, end.getTimeAtPoint(), end.getLatitude(), end.getLongitude());
    // TripHelper derives distance, average speed and duration from the same points that were just
    // stored.
    TripHelper helper = new TripHelper(points);
    trip.setDistanceInKilometers(helper.getDistanceInKilometers());
    trip.setAverageSpeedinKilometersPerHour(helper.getAverageSpeedinKilometersPerHour());
    trip.setDurationInMillisec(helper.getDurationInMillisec());
    // A fixed end-point name, so that the picture title can be checked against Wien.
    trip.setEndPointFriendlyName("Wien");
    TripsDataSource.getInstance().addOrUpdateTrip(trip);
    return trip;
  }

  /** Opens the trip as a tap in the trip list does. */
  public static ShowMapFragment showTrip(MainActivity activity, Trip trip) {
    // Idling the main looper after onTripClick runs any queued fragment transaction, so the
    // container holds the map fragment when it is read; the cast fails if it holds anything else.
    activity.onTripClick(trip);
    ShadowLooper.idleMainLooper();
    return (ShowMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  @Test
  public void shareDialogSharesGpxThroughChooserAndPictureThroughShareImage() throws Exception {
    Host.wifi();
    // Reuses FollowManagerTest's route; its size is the trkpt count expected in the GPX below.
    List<Point> points = FollowManagerTest.routeEastThenSouth();
    Trip trip = storeTrip(points, SourceType.INTERNAL_MANUAL);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShowMapFragment fragment = showTrip(activity, trip);

    // The wiki query finds no article for the trip: the share dialog offers picture, map, GPX, wiki.
    fragment.onQueryArticleInWikiResult("x", false);
    // The dialog opened by that result is the latest AlertDialog, and entry 2 of its four is GPX.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(4, dialog.getListView().getAdapter().getCount());
    assertEquals(activity.getString(R.string.share_selection_gpx), dialog.getListView().getAdapter().getItem(2));
    // Clicking entry 2 leads to the GPX file and the share chooser checked next.
    shadowOf(dialog).clickOnItem(2);

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("application/gpx+xml", send.getType());
    // The stream is a content URI under the app's FileProvider authority, not a file path.
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("net.ixteto.walktracker.provider", uri.getAuthority());
    // The GPX is written as trip_<id>.gpx in the app's external files directory, and the URI path
    // ends with that name.
    File file = new File(activity.getExternalFilesDir(null), "trip_" + trip.getId() + ".gpx");
    assertTrue(uri.getPath().endsWith(file.getName()));
    String gpx = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    assertTrue(gpx.contains("<gpx version=\"1.1\""));
    // Splitting on "<trkpt " yields one more piece than there are track points, so the count minus
    // one must equal the stored points; 3 points would give 4 pieces.
    assertEquals(points.size(), gpx.split("<trkpt ").length - 1);

    // Picture: the share menu opens ShareImageActivity with the trip's title.
    shadowOf(activity).clickMenuItem(R.id.menu_share_picture);
    // The menu item starts ShareImageActivity with the trip id and title; the default of -1 makes
    // a missing id fail.
    Intent picture = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShareImageActivity.class.getName(), picture.getComponent().getClassName());
    assertEquals(trip.getId(), picture.getIntExtra("KEY_TRIP_ID", -1));
    assertEquals("Wien", picture.getStringExtra("KEY_TITLE"));

    // ShareImageActivity asks for a picture; a cancelled pick shares nothing.
    ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, picture).setup().get();
    // Right after setup the activity starts an ACTION_PICK for a result.
    Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // A cancelled pick leaves the share button invisible.
    shadowOf(share).receiveResult(pick, Activity.RESULT_CANCELED, null);
    assertEquals(View.INVISIBLE, share.findViewById(R.id.shareButton).getVisibility());
    // The select button asks again with a new ACTION_PICK, which replaces pick.
    share.findViewById(R.id.selectImageButton).performClick();
    pick = shadowOf(share).getNextStartedActivityForResult().intent;
    // A drawable resource of the app serves as the picked image, because its URI can be opened
    // from within the test.
    Uri image = Uri.parse("android.resource://" + share.getPackageName() + "/" + R.drawable.ic_dir_straight);
    shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
    TextView title = share.findViewById(R.id.textViewOverlayTitle);
    // After a successful pick, the title overlay shows the trip's name.
    assertEquals(View.VISIBLE, title.getVisibility());
    assertEquals("Wien", title.getText().toString());
    // Moves the looper three seconds ahead so delayed work posted by the activity runs, after
    // which it has started the share and is finishing.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("image/png", send.getType());
    // The shared PNG is named trip_picture_<id>.png.
    assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("trip_picture_" + trip.getId() + ".png"));
    assertTrue(share.isFinishing());
  }
}
