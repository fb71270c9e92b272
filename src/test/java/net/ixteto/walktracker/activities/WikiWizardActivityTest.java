/*
 * Runs the wiki wizard end to end against StandInServers, which write pages and uploaded files
 * under a temporary work directory that the tests then read back. Before each test the servers are
 * restarted on a new directory, retrying while the ports are still bound, and after each test they
 * are stopped. start launches the wizard with trip extras, next presses the wizard's next button,
 * step finds the current step fragment, and dialog fetches the alert held by MyDialogFragment. The
 * tests cover a full publish with a picture and the empty-field warning, text and names kept as
 * typed with a missing GPX file, and a network lost before the background check runs.
 */
package net.ixteto.walktracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.fragments.MyDialogFragment;
import net.ixteto.walktracker.fragments.internal.wikiwizard.WizardStepTripSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.servers.StandInServers;

/** The wiki wizard publishes a trip's page, GPX and picture at the wiki (stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class WikiWizardActivityTest {
  /**
   * A fresh temporary directory for each test, so pages and files left by one test never show up
   * in another.
   */
  private File work;

  @Before
  public void startWiki() throws Exception {
    work = Files.createTempDirectory("wiki").toFile();
    StandInServers.stop(); // in case a test before left them running on another work dir
    // At most 61 attempts, i from 0 to 60, one second apart; after a failed start the servers are
    // stopped before the retry, and after the last attempt the BindException is rethrown.
    for (int i = 0; ; i++) {
      try {
        StandInServers.start(new File("stubs/data"), work);
        return;
      } catch (BindException e) { // another build's stand-ins hold the ports for a while
        StandInServers.stop();
        if (i == 60) throw e;
        Thread.sleep(1000);
      }
    }
  }

  @After
  public void stopWiki() {
    StandInServers.stop();
  }


  /**
   * Gives "" for a missing file or a read error, so waitFor conditions that poll a page not yet
   * written are just false instead of throwing.
   */
  private static String read(File file) {
    try {
      return file.exists() ? Files.readString(file.toPath()) : "";
    } catch (java.io.IOException e) {
      return "";
    }
  }

  private static AlertDialog dialog(WikiWizardActivity activity) {
    // The tag must match the one the app shows the dialog under; if no fragment has it, this fails
    // with a NullPointerException.
    return (AlertDialog) ((MyDialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("MyDialogFragment")).getDialog();
  }

  private static Fragment step(WikiWizardActivity activity) {
    // The step sits two fragment managers deep: the wizard fragment in the activity, then the step
    // container in that fragment's child manager.
    return activity.getSupportFragmentManager().findFragmentById(R.id.wiki_wizard_fragment_id)
        .getChildFragmentManager().findFragmentById(org.priratra.wizardroid.R.id.step_container);
  }

  private static void next(WikiWizardActivity activity) {
    activity.findViewById(org.priratra.wizardroid.R.id.wizard_next_button).performClick();
    // Idling lets the step change commit, so step() finds the new step right after.
    ShadowLooper.idleMainLooper();
  }

  private static WikiWizardActivity start(File gpx, String name) {
    // The trip name extra is what the page title is built from; the GPX file is passed by absolute
    // path, and the test never checks the other extras.
    Intent intent = new Intent()
        .putExtra("INTENT_TRIP_NAME", name)
        .putExtra("INTENT_TRIP_ENDPOINT_TIME", "01-05-2024 10:00")
        .putExtra("INTENT_TRIP_ENDPOINT_FRIENDLY_NAME", "Lakeside")
        .putExtra("INTENT_TRIP_DISTANCE", "12.3")
        .putExtra("INTENT_TRIP_DISTANCE_CAT", "10 km")
        .putExtra("INTENT_TRIP_SPEED_AVERAGE", "4.5")
        .putExtra("INTENT_TRIP_SPEED_AVERAGE_CAT", "0 km/h")
        .putExtra("INTENT_TRIP_DURATION", "2:44")
        .putExtra("INTENT_TRIP_FILE_GPX", gpx.getAbsolutePath());
    return Robolectric.buildActivity(WikiWizardActivity.class, intent).setup().get();
  }

  /** A picture picked from the gallery. */
  private static void pickPicture(WikiWizardActivity activity) {
    Uri picture = Uri.parse("content://net.ixteto.test.files/lake.png");
    // Registering a stream for this Uri lets the app open the picked picture through the content
    // resolver as if it came from the gallery.
    shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
    // button1 on the current step asks for content; the reply below carries the picture Uri as its
    // data.
    step(activity).requireView().findViewById(R.id.button1).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void wizardPublishesPageGpxAndPictureAndAsksAboutEmptyFields() throws Exception {
    Host.wifi();
    File gpx = File.createTempFile("trip", ".gpx");
    Files.writeString(gpx.toPath(), "<gpx><trk><trkseg><trkpt lat=\"1\" lon=\"2\"/></trkseg></trk></gpx>");
    WikiWizardActivity activity = start(gpx, "Lakeside loop");

    // The wiki has no such article yet, so the explanation step lets the user go on.
    Host.waitFor(() -> activity.findViewById(org.priratra.wizardroid.R.id.wizard_next_button).isEnabled());
    next(activity);
    android.view.View summary = step(activity).requireView();
    ((EditText) summary.findViewById(R.id.editTextTripName)).setText("Lakeside loop");
    ((EditText) summary.findViewById(R.id.editTextYourName)).setText("Ann");
    ((EditText) summary.findViewById(R.id.editTextOrganisation)).setText("Hiking club");
    next(activity);

    pickPicture(activity);

    // The empty description is pointed out; cancel goes back to the summary step.
    next(activity);
    // Empty fields are listed with a "- " prefix; the trip name was filled in, so only the
    // description may be named, and the full text is the assertion message on failure.
    String warning = shadowOf(dialog(activity)).getMessage().toString();
    assertTrue(warning, warning.contains("- Track Description") && !warning.contains("- Track Name"));
    dialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(step(activity) instanceof WizardStepTripSummary);
    ((EditText) step(activity).requireView().findViewById(R.id.editTextDescription)).setText("Around the lake.");
    // From the summary step, two presses lead to the publish confirmation checked below.
    next(activity);
    next(activity);

    assertEquals(activity.getString(R.string.wiki_wizard_really_publish), shadowOf(dialog(activity)).getMessage());
    dialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // Confirming finishes the activity, while the upload goes on in the background, hence the
    // waitFor on the work directory.
    assertTrue(activity.isFinishing());

    File files = new File(work, "wiki/files");
    File pages = new File(work, "wiki/pages");
    // The page file name has a "1 " prefix and '+' for the space in the trip name.
    File page = new File(pages, "1 Lakeside+loop.wiki");
    // The page is written again with the picture's name as the wiki stored it.
    Host.waitFor(() -> files.list().length == 2 && read(page).contains("[[File:Lakeside_loop-image-"));
    assertTrue(new File(files, "Lakeside_loop.gpx").exists());
    String text = read(page);
    // The GPX is linked under the trip name with its space, and the organisation becomes a
    // category.
    assertTrue(text, text.contains("Around the lake.") && text.contains("[[Media:Lakeside loop.gpx|GPX file of Lakeside loop]]")
        && text.contains("[[Category:Hiking club]]"));
  }

  @Test
  public void typedTextAndNamesArePublishedAsTheyAreAndAMissingGpxFileIsLeftOut() throws Exception {
    Host.wifi();
    // The relative path gone.gpx is never created, so there is no GPX to upload.
    WikiWizardActivity activity = start(new File("gone.gpx"), "Lakeside (short)");
    Host.waitFor(() -> activity.findViewById(org.priratra.wizardroid.R.id.wizard_next_button).isEnabled());
    next(activity);
    android.view.View summary = step(activity).requireView();
    ((EditText) summary.findViewById(R.id.editTextTripName)).setText("Lakeside loop");
    ((EditText) summary.findViewById(R.id.editTextDescription)).setText("Fee $1, path C:\\walks");
    ((EditText) summary.findViewById(R.id.editTextYourName)).setText("Ann");
    next(activity);
    pickPicture(activity);
    next(activity);
    dialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    // The page names the picture as the wiki stored it
    File page = new File(work, "wiki/pages/1 Lakeside+%28short%29.wiki");
    Host.waitFor(() -> read(page).contains("[[File:Lakeside_(short)-image-"));
    assertTrue(read(page).contains("Fee $1, path C:\\walks"));
    // Without a GPX file the Media link has an empty target, and the files directory holds only
    // the picture.
    assertTrue(read(page).contains("[[Media:|GPX file of Lakeside loop]]"));
    assertEquals(1, new File(work, "wiki/files").list().length);
  }

  @Test
  public void noWizardWhenTheNetworkIsGoneAtTheCheck() {
    Host.wifi();
    // PausedExecutorService holds AsyncTask work until runAll, so the network can be cut after the
    // activity starts but before its check runs.
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    WikiWizardActivity activity = start(new File("gone.gpx"), "Lakeside loop");
    // Every network the ConnectivityManager reports is marked disconnected, so none is left up
    // when the check runs.
    for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
      shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }
    background.runAll();
    ShadowLooper.idleMainLooper();
    // No network at the check means the wizard never lets the user go past the first step.
    assertFalse(activity.findViewById(org.priratra.wizardroid.R.id.wizard_next_button).isEnabled());
  }
}
