/*
 * Drives the settings screen under Robolectric and checks that each preference change is stored
 * where SettingsUtils reads it back, and that the link rows start the expected activities. start
 * builds the activity, drains the main looper and keeps the settings fragment, so it must run
 * before click, clickRow or dialogs. click acts on a preference by key, while clickRow finds a
 * list row by its title text and clicks it. The second test follows the map picker round trip: a
 * cancelled result leaves the stored location null, and an OK result stores the file and shows its
 * name.
 */
package net.ixteto.walktracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.DayOfWeek;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.domain.TrackingSettings;
import net.ixteto.walktracker.fragments.MyDialogFragment;
import net.ixteto.walktracker.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  private SettingsActivity activity;
  private PreferenceFragmentCompat fragment;

  private void start() {
    // setup() runs the lifecycle up to resumed; idling the main looper lets posted fragment
    // transactions commit, so getFragments is not empty. The cast fails at once if some other
    // fragment comes first.
    activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    fragment = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
  }

  private void click(String key) {
    // findPreference yields null for an unknown key, which shows up here as a
    // NullPointerException. Idling afterwards lets any dialog or activity start posted by the
    // click happen before the asserts run.
    fragment.findPreference(key).performClick();
    ShadowLooper.idleMainLooper();
  }

  private void clickRow(int titleId) {
    RecyclerView list = fragment.getListView();
    // Scrolling to the last item makes the RecyclerView lay out the rows at the bottom. Only
    // laid-out children are scanned below, so a row that is still off screen after the scroll is
    // quietly not clicked.
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    ShadowLooper.idleMainLooper();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView title = list.getChildAt(i).findViewById(android.R.id.title);
      // Compares the resource text with each row title; every matching row is clicked, so a title
      // used twice gets two clicks.
      if (title != null && activity.getString(titleId).contentEquals(title.getText())) {
        ((View) title.getParent()).performClick();
      }
    }
  }

  /**
   * Counts only the activity's top-level fragments; a dialog fragment held in a child fragment
   * manager would not be counted.
   */
  private long dialogs() {
    return activity.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof MyDialogFragment).count();
  }

  @Test
  public void changesAreStoredUnderTheKeysTheAppReads() {
    start();
    // The first click switches offline maps on and shows one restart notice; the second switches
    // it off again.
    click("pref_offlineMaps");
    assertTrue(SettingsUtils.parseFromPreferencesUseOfflineMaps(activity));
    assertEquals(1, dialogs());
    click("pref_offlineMaps");
    assertFalse(SettingsUtils.parseFromPreferencesUseOfflineMaps(activity));
    // The second restart notice replaces the first (Utils.showAlert).
    assertEquals(1, dialogs());

    click("pref_motionDetectionGen");
    assertTrue(SettingsUtils.parseFromPreferencesMotionDetectionGeneral(activity));
    ((ListPreference) fragment.findPreference("pref_trackingProfile")).setValue("cycling");
    ((ListPreference) fragment.findPreference("pref_unitOfLength")).setValue("mile");
    ((ListPreference) fragment.findPreference("pref_startOfWeek")).setValue("Sunday");
    ((ListPreference) fragment.findPreference("pref_trackingDistanceProgressNotification")).setValue("1000");
    ((SeekBarPreference) fragment.findPreference("pref_motionDetectionStopTimeout")).setValue(10);
    ((SeekBarPreference) fragment.findPreference("pref_streakMinKm")).setValue(7);
    // getTrackingSettings bundles profile, notification interval and unit, so the stored string
    // "1000" must come back as the int 1000.
    TrackingSettings tracking = SettingsUtils.getTrackingSettings(activity);
    assertEquals(TrackingSettings.Profile.cycling, tracking.getProfile());
    assertEquals(1000, tracking.getNotificationIntervalInMeters());
    assertTrue(tracking.isDisplayInMiles());
    assertEquals(DayOfWeek.SUNDAY, SettingsUtils.parseFromPreferencesStartOfWeek(activity));
    assertEquals(10, SettingsUtils.parseFromPreferencesMotionDetectionStopTimeout(activity));
    assertEquals(7, SettingsUtils.parseFromPreferencesStreakMinKm(activity));

    // The shadow queues started activities in order, and each getNextStartedActivity call takes
    // one off, so every assert must follow its own click.
    ShadowActivity shadow = shadowOf(activity);
    click(activity.getString(R.string.pref_PrivacyPolicyCredits));
    assertEquals(activity.getString(R.string.pref_PrivacyPolicyCredits_link), shadow.getNextStartedActivity().getDataString());
    click(activity.getString(R.string.pref_ContactSupport));
    assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());
    // A device without an email app: the screen stays
    shadowOf(activity.getApplication()).checkActivities(true);
    click(activity.getString(R.string.pref_ContactSupport));
    shadowOf(activity.getApplication()).checkActivities(false);
    click(activity.getString(R.string.pref_appOptimization));
    assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadow.getNextStartedActivity().getAction());
    clickRow(R.string.rate_me);
    assertEquals(activity.getString(R.string.app_market_url), shadow.getNextStartedActivity().getDataString());
    clickRow(R.string.pref_title_wearos);
    // The wear row starts its activity for a result, so it is queued with
    // getNextStartedActivityForResult and not with getNextStartedActivity.
    assertEquals(CheckWearActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  public void mapPickedInTheMapPickerIsStored() {
    start();
    // The map name row has no key, so it is found by its view id; it shows the "not set" text
    // before any map is chosen.
    TextView mapName = fragment.getListView().findViewById(R.id.messageTextView);
    assertEquals(activity.getString(R.string.pref_offlineMapFriendlyName_notset), mapName.getText().toString());
    ((View) mapName.getParent()).performClick();
    // The returned intent is used below to route the replies back as if the picker had answered.
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(SelectMapActivity.class.getName(), picker.intent.getComponent().getClassName());

    // Leaving the picker without a choice keeps the setting.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
    // A cancelled result with null data must leave the location unset.
    assertNull(SettingsUtils.parseFromPreferencesOfflineMapLocation(activity));

    // The file is never created; File.equals compares paths, so only the stored path matters.
    File map = new File(activity.getFilesDir(), "austria.map");
    Intent result = new Intent()
        .putExtra(SelectMapActivity.INTENT_RESULT_LOCAL_FILE_FRIENDLY_NAME, "Austria")
        .putExtra(SelectMapActivity.INTENT_RESULT_LOCAL_FILE_LOCATION, map);
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
    assertEquals(map, SettingsUtils.parseFromPreferencesOfflineMapLocation(activity));
    // The same mapName view found before the pick is checked, so the name must be updated on the
    // view that is already shown.
    assertEquals("Austria", mapName.getText().toString());
  }
}
