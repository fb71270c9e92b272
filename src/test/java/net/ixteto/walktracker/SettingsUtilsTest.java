/*
 * Checks how SettingsUtils reads stored preferences. With nothing stored it returns defaults.
 * Stored values below a minimum are raised to that minimum. Strings it does not recognise, and
 * empty strings, give a default or null. The tooltip counter turns tooltips off on the tenth
 * decrement.
 */
package net.ixteto.walktracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.time.DayOfWeek;

import net.ixteto.walktracker.domain.TrackingSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {

  @Test
  public void storedValuesAreParsedClampedOrFallBackToDefaults() {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults with nothing stored: a timeout of 60, Monday as the start of the week, and 63 for
    // the trip info fields.
    assertEquals(60, SettingsUtils.parseFromPreferencesMotionDetectionStopTimeout(context));
    assertEquals(DayOfWeek.MONDAY, SettingsUtils.parseFromPreferencesStartOfWeek(context));
    assertEquals(63, SettingsUtils.getTripShowInfoFields(context));

    // Stores values below their minimums, odd spellings and empty strings, and hides the duration
    // field; commit writes them before the reads below.
    prefs.edit().putInt("pref_motionDetectionStopTimeout", 1).putInt("pref_streakMinKm", 1)
        .putString("pref_startOfWeek", "friday").putString("pref_unitOfLength", "Mile")
        .putString("pref_trackingDistanceProgressNotification", "often")
        .putString("pref_trackingMinimalAccuracy", "").putString("pref_offlineMapLocation", "")
        .putBoolean("pref_tripsShowDuration", false).commit();
    // A timeout of 1 is raised to 2.
    assertEquals(2, SettingsUtils.parseFromPreferencesMotionDetectionStopTimeout(context));
    // A streak minimum of 1 km is raised to 3.
    assertEquals(3, SettingsUtils.parseFromPreferencesStreakMinKm(context));
    // The lowercase day name is accepted.
    assertEquals(DayOfWeek.FRIDAY, SettingsUtils.parseFromPreferencesStartOfWeek(context));
    // Mile with a capital M is not taken as miles.
    assertFalse(SettingsUtils.parseFromPreferencesUseMile(context));
    TrackingSettings settings = SettingsUtils.getTrackingSettings(context);
    // The unknown value often gives 5000 m.
    assertEquals(5000, settings.getNotificationIntervalInMeters());
    // An empty accuracy gives 30.
    assertEquals(30, settings.getMinimalAccuracy(), 0);
    // An empty location gives null.
    assertNull(SettingsUtils.parseFromPreferencesOfflineMapLocation(context));
    // Hiding duration drops 63 to 55, which clears the bit worth 8.
    assertEquals(55, SettingsUtils.getTripShowInfoFields(context));

    // Tooltips are shown for ten more calls, then switched off.
    for (int i = 0; i < 9; i++) {
      // Nine decrements leave tooltips still on.
      SettingsUtils.decTooltipCount(context);
    }
    assertTrue(SettingsUtils.parseFromPreferencesTooltipShow(context));
    // The tenth decrement switches them off.
    SettingsUtils.decTooltipCount(context);
    assertFalse(SettingsUtils.parseFromPreferencesTooltipShow(context));
  }
}
