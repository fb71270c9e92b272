/*
 * Reads and writes the app's settings in the default SharedPreferences of a Context, each setting
 * through a key constant and a default constant declared near the methods that use them. Getters
 * return the stored value, or the default when the key is absent. Most of them also return a fixed
 * value, either the default or false, when the Context is null. Some getters clamp a stored number
 * to a lower bound, or parse a stored string into a number, an enum or a File. getTrackingSettings
 * and getFollowSettings gather several values into one domain object, and getTripShowInfoFields
 * packs six show switches into a bit mask.
 */
package net.ixteto.walktracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.time.DayOfWeek;
import java.util.Locale;

import net.ixteto.walktracker.domain.FollowSettings;
import net.ixteto.walktracker.domain.TrackingSettings;

/**
 * Utilities for application preferences.
 */
public final class SettingsUtils {

    /*****************************************************************************
     * Additional getters (parsed preferences)
     *****************************************************************************/

    private SettingsUtils() {}

    /**
     * Log tag for the parse failures that getTrackingSettings and getFollowSettings log and then
     * skip.
     */
    private static final String TAG = "SettingsUtils";

    /**
     * Stored values of the unit-of-length preference. Only an exact match with UNIT_OF_LENGTH_MILE
     * counts as miles; any other string, including "km", means kilometres.
     */
    private static final String UNIT_OF_LENGTH_KM = "km";
    private static final String UNIT_OF_LENGTH_MILE = "mile";

    /**
     * With km as the default, parseFromPreferencesUseMile returns false while nothing has been
     * stored.
     */
    private static final String DEFAULT_UNIT_OF_LENGTH = UNIT_OF_LENGTH_KM;
    /**
     * These two defaults are strings because the values are stored as strings and parsed in
     * getTrackingSettings, so "5000" becomes the int 5000 and "30" becomes the float 30.0.
     */
    private static final String DEFAULT_DISTANCE_PROGRESS_NOTIFICATION = "5000";
    private static final String DEFAULT_MIN_ACCURACY = "30";
    /**
     * Lower bound for the streak minimum. The default equals this bound, so an unset value reads
     * as 3, and a stored 1, 0 or negative value is also raised to 3.
     */
    private static final int MIN_STREAK_MIN_KM = 3;
    /**
     * Day name matched without regard to case against the DayOfWeek constants by
     * parseFromPreferencesStartOfWeek.
     */
    private static final String DEFAULT_START_OF_WEEK = "Monday";
    private static final int DEFAULT_STREAK_MIN_KM = MIN_STREAK_MIN_KM;

    /**
     * The stored type under each key must match the getter used for it. The distance interval,
     * accuracy, profile, unit and start of week are read as strings; the streak minimum is read as
     * an int.
     */
    private static final String KEY_PREF_DISTANCE_PROGRESS_NOTIFICATION = "pref_trackingDistanceProgressNotification";
    private static final String KEY_PREF_MINIMAL_ACCURACY = "pref_trackingMinimalAccuracy";
    private static final String KEY_PREF_TRACKING_PROFILE = "pref_trackingProfile";
    private static final String KEY_PREF_UNIT_OF_LENGTH = "pref_unitOfLength";
    private static final String KEY_PREF_STREAK_MIN_KM = "pref_streakMinKm";
    private static final String KEY_PREF_START_OF_WEEK = "pref_startOfWeek";

    /*****************************************************************************
     * Other preferences
     *****************************************************************************/

    // User interface
    private static final boolean DEFAULT_TOOLTIP_SHOW = true;

    /**
     * Remaining tooltip displays. decTooltipCount counts this down, starting from 10 when nothing
     * is stored.
     */
    private static final String KEY_PREF_TOOLTIP_COUNT = "pref_tooltip_count";
    private static final String KEY_PREF_TOOLTIP_SHOW = "pref_tooltip_show";

    /**
     * Returns false when context is null, which matches DEFAULT_OFFLINE_MAPS. The key and default
     * are declared further down under the offline maps section, which Java allows because a method
     * body may use static fields declared later.
     */
    public static boolean parseFromPreferencesUseOfflineMaps(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getBoolean(KEY_PREF_OFFLINE_MAPS, DEFAULT_OFFLINE_MAPS);
            }
        }

        return false;
    }

    /**
     * Defaults for motion detection: general detection off, notifications and stopping on, and a
     * stop timeout of 60 in whatever unit the caller uses.
     */
    private static final boolean DEFAULT_MOTION_DETECTION_GENERAL = false;
    private static final boolean DEFAULT_MOTION_DETECTION_NOTIFICATIONS = true;
    private static final boolean DEFAULT_MOTION_DETECTION_STOP = true;
    private static final int DEFAULT_MOTION_DETECTION_STOP_TIMEOUT = 60;

    private static final String KEY_PREF_MOTION_DETECTION_GENERAL = "pref_motionDetectionGen";
    private static final String KEY_PREF_MOTION_DETECTION_NOTIFICATIONS = "pref_motionDetectionNotification";
    private static final String KEY_PREF_MOTION_DETECTION_STOP = "pref_motionDetectionStop";
    private static final String KEY_PREF_MOTION_DETECTION_STOP_TIMEOUT = "pref_motionDetectionStopTimeout";

    /**
     * Writes with apply(), which updates the in-memory preferences at once and saves to disk in
     * the background. A null context makes this a no-op.
     */
    public static void putToPreferencesMotionDetectionNotifications(final Context context, final boolean motion_detection_notifications) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_MOTION_DETECTION_NOTIFICATIONS, motion_detection_notifications).apply();
        }
    }

    /**
     * Falls back to the default, true, both when context is null and when the key has never been
     * written.
     */
    public static boolean parseFromPreferencesMotionDetectionNotifications(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getBoolean(KEY_PREF_MOTION_DETECTION_NOTIFICATIONS, DEFAULT_MOTION_DETECTION_NOTIFICATIONS);
            }
        }

        return DEFAULT_MOTION_DETECTION_NOTIFICATIONS;
    }

    /**
     * Falls back to the default, false, when context is null or nothing is stored. The value is
     * written by putToPreferencesMotionDetectionGeneral.
     */
    public static boolean parseFromPreferencesMotionDetectionGeneral(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getBoolean(KEY_PREF_MOTION_DETECTION_GENERAL, DEFAULT_MOTION_DETECTION_GENERAL);
            }
        }

        return DEFAULT_MOTION_DETECTION_GENERAL;
    }

    public static void putToPreferencesMotionDetectionGeneral(final Context context, final boolean motion_detection_general) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_MOTION_DETECTION_GENERAL, motion_detection_general).apply();
        }
    }

    /**
     * Falls back to the default, true, when context is null or nothing is stored.
     */
    public static boolean parseFromPreferencesMotionDetectionStop(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getBoolean(KEY_PREF_MOTION_DETECTION_STOP, DEFAULT_MOTION_DETECTION_STOP);
            }
        }

        return DEFAULT_MOTION_DETECTION_STOP;
    }

    /**
     * Applied after reading, so any stored or default value below 2 is returned as 2.
     */
    private static final int MIN_MOTION_DETECTION_STOP_TIMEOUT = 2; // Lower bound for the stop timeout

    /**
     * Starts from the default, reads the stored int if a context is given, and then clamps it.
     * Stored 0 gives 2, stored 90 gives 90, and a null context gives 60.
     */
    public static int parseFromPreferencesMotionDetectionStopTimeout(final Context context) {
        int result = DEFAULT_MOTION_DETECTION_STOP_TIMEOUT;

        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = preferences.getInt(KEY_PREF_MOTION_DETECTION_STOP_TIMEOUT, DEFAULT_MOTION_DETECTION_STOP_TIMEOUT);
        }

        return (result < MIN_MOTION_DETECTION_STOP_TIMEOUT ? MIN_MOTION_DETECTION_STOP_TIMEOUT : result);
    }

    /**
     * The stored string must be an English day name in any letter case, for example "Monday" or
     * "monday". Any other string makes DayOfWeek.valueOf throw IllegalArgumentException.
     */
    public static DayOfWeek parseFromPreferencesStartOfWeek(final Context context) {
        String startOfWeek = DEFAULT_START_OF_WEEK;

        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            startOfWeek = preferences.getString(KEY_PREF_START_OF_WEEK, DEFAULT_START_OF_WEEK);
        }

        // Upper-casing with Locale.ROOT turns "Monday" into "MONDAY" whatever the device language
        // is, so the result matches the enum constant names.
        return DayOfWeek.valueOf(startOfWeek.toUpperCase(Locale.ROOT));
    }

    /**
     * Same read-then-clamp pattern as the stop timeout. A null context gives 3, stored 2 gives 3,
     * and stored 10 gives 10.
     */
    public static int parseFromPreferencesStreakMinKm(final Context context) {
        int result = DEFAULT_STREAK_MIN_KM;

        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            result = preferences.getInt(KEY_PREF_STREAK_MIN_KM, DEFAULT_STREAK_MIN_KM);
        }

        return (result < MIN_STREAK_MIN_KM ? MIN_STREAK_MIN_KM : result);
    }

    /**
     * Compares the stored string exactly and with case, so "mile" gives true but "Mile" or "km"
     * gives false. A null context also gives false.
     */
    public static boolean parseFromPreferencesUseMile(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getString(KEY_PREF_UNIT_OF_LENGTH, DEFAULT_UNIT_OF_LENGTH).equals(UNIT_OF_LENGTH_MILE);
            }
        }

        return false;
    }

    /**
     * Counts down the tooltip budget by one per call. From an unset count of 10, the tenth call
     * takes it to 0 and switches tooltips off. Calls after that find c at 0 and change nothing.
     */
    public static void decTooltipCount(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                int c = preferences.getInt(KEY_PREF_TOOLTIP_COUNT, 10);

                // The guard stops the count at zero and keeps it from going negative on later
                // calls.
                if (c > 0) {
                    // Stop showing tooltips once the count reaches zero
                    if (--c == 0) {
                        // Only the step from 1 to 0 turns the show flag off, so the flag is
                        // written at most once by this countdown.
                        preferences.edit().putBoolean(KEY_PREF_TOOLTIP_SHOW, false).apply();
                    }

                    // The new count is written even when it is 0, so the guard above stops any
                    // further calls.
                    preferences.edit().putInt(KEY_PREF_TOOLTIP_COUNT, c).apply();
                }
            }
        }
    }

    /**
     * Reads only the show flag, not the count. It stays true until decTooltipCount has run the
     * count down to zero, or until the flag is stored as false.
     */
    public static boolean parseFromPreferencesTooltipShow(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getBoolean(KEY_PREF_TOOLTIP_SHOW, DEFAULT_TOOLTIP_SHOW);
            }
        }

        return DEFAULT_TOOLTIP_SHOW;
    }

    /*****************************************************************************
     * Text to Speech
     *****************************************************************************/

    private static final boolean DEFAULT_TTS = false;

    private static final String KEY_PREF_TTS = "pref_tts";

    /**
     * Text to speech is off by default and also reads as off when context is null.
     */
    public static boolean parseFromPreferencesTts(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getBoolean(KEY_PREF_TTS, DEFAULT_TTS);
            }
        }

        return false;
    }

    /*****************************************************************************
     * Mobile data usage
     *****************************************************************************/

    private static final boolean DEFAULT_LIMIT_MOBILE_DATA_USAGE = true;

    private static final String KEY_PREF_LIMIT_MOBILE_DATA_USAGE = "pref_limitMobileDataUsage";

    /**
     * Limiting mobile data is on by default, and this getter also returns true when context is
     * null.
     */
    public static boolean parseFromPreferencesLimitMobileDataUsage(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences != null) {
                return preferences.getBoolean(KEY_PREF_LIMIT_MOBILE_DATA_USAGE, DEFAULT_LIMIT_MOBILE_DATA_USAGE);
            }
        }

        return DEFAULT_LIMIT_MOBILE_DATA_USAGE;
    }

    /*****************************************************************************
     * Tracking settings
     *****************************************************************************/

    public static TrackingSettings getTrackingSettings(final Context context) {
        // Expects a non-null context. Builds a new TrackingSettings on every call and returns null
        // only when getDefaultSharedPreferences returns null.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            final TrackingSettings settings = new TrackingSettings();

            // parseFromPreferencesUseMile looks up the preferences again from the same context, so
            // it reads the same unit value.
            settings.setDisplayInMiles(parseFromPreferencesUseMile(context));

            // Parses the stored string into metres; the default "5000" gives 5000. A value such as
            // "" or "5k" throws NumberFormatException. In that case this setter is skipped, the
            // error is logged, and building goes on with the next field.
            try {
                settings.setNotificationIntervalInMeters(
                        Integer.parseInt(
                                preferences.getString(SettingsUtils.KEY_PREF_DISTANCE_PROGRESS_NOTIFICATION,
                                        SettingsUtils.DEFAULT_DISTANCE_PROGRESS_NOTIFICATION)
                        )
                );
            } catch (NumberFormatException | NullPointerException e) {
                Log.e(TAG, "parseFromPreferencesNotificationIntervalInMeters", e);
            }

            // Same handling as the interval: "30" gives 30.0f, and a value that can't be parsed
            // leaves the setter uncalled and is only logged.
            try {
                settings.setMinimalAccuracy(
                        Float.parseFloat(
                                preferences.getString(SettingsUtils.KEY_PREF_MINIMAL_ACCURACY,
                                        SettingsUtils.DEFAULT_MIN_ACCURACY)
                        )
                );
            } catch (NumberFormatException | NullPointerException e) {
                Log.e(TAG, "parseFromPreferencesMinimalAccuracy", e);
            }

            // The stored string must be exactly the name of a Profile constant, with case. The
            // default is written with name(), so it matches. valueOf sits outside any try block,
            // so any other string throws IllegalArgumentException to the caller.
            settings.initProfile(
                    TrackingSettings.Profile.valueOf(preferences.getString(KEY_PREF_TRACKING_PROFILE,
                            TrackingSettings.DEFAULT_TRACKING_PROFILE.name()))
            );

            return settings;
        }

        return null;
    }

    /*****************************************************************************
     * Follow settings
     *****************************************************************************/

    private static final int DEFAULT_FOLLOW_INTERPOLATION_DISTANCE_MAX = 5;
    /**
     * These fixed values, along with the interpolation maximum above, go straight into
     * FollowSettings. None of them is read from preferences, so changing them here changes the
     * behaviour for every user.
     */
    private static final int DEFAULT_FOLLOW_FIND_NEAREST_POINT_HALF_RANGE = 5;
    private static final int DEFAULT_FOLLOW_ONROUTE_THRESHOLD_DISTANCE = 50;
    private static final int DEFAULT_FOLLOW_ONROUTE_THRESHOLD_BEARING = 30;
    private static final int DEFAULT_FOLLOW_BEARING_MAX_STDDEV = 135;
    private static final int DEFAULT_FOLLOW_NOTIFICATION_SKIP_MAX = 2;

    private static final String KEY_PREF_FOLLOW_SHOW_DIRECTION_CHANGE_POINT = "pref_followShowDirectionChangePoint";
    private static final boolean DEFAULT_FOLLOW_SHOW_DIRECTION_CHANGE_POINT = false;

    /**
     * The window size is stored as a string like "3" and parsed with Integer.parseInt in
     * getFollowSettings.
     */
    private static final String KEY_PREF_FOLLOW_WINDOW_SIZE = "pref_followWindowSize";
    private static final String DEFAULT_FOLLOW_ONROUTE_WINDOW_SIZE = "3";

    private static final String KEY_PREF_FOLLOW_SHOW_COMPASS_ON_ROUTE = "pref_followShowCompassOnRoute";
    private static final boolean DEFAULT_FOLLOW_SHOW_COMPASS_ON_ROUTE = true;

    private static final String KEY_PREF_FOLLOW_SHOW_FINISH_AND_ETA = "pref_followShowFinishAndEta";
    private static final boolean DEFAULT_FOLLOW_SHOW_FINISH_AND_ETA = true;

    /**
     * Expects a non-null context. Like getTrackingSettings, it builds a new object on each call
     * and returns null only when the preferences are null.
     */
    public static FollowSettings getFollowSettings(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            final FollowSettings settings = new FollowSettings();

            settings.setDisplayInMiles(parseFromPreferencesUseMile(context));

            // Uses the same accuracy key as getTrackingSettings, so tracking and following share
            // one stored value. Only NumberFormatException is caught here; on a bad value the
            // setter is skipped and the error logged.
            try {
                settings.setMinimalAccuracy(Float.parseFloat(preferences.getString(KEY_PREF_MINIMAL_ACCURACY, DEFAULT_MIN_ACCURACY)));
            } catch (NumberFormatException e) {
                Log.e(TAG, "parseFromPreferencesMinimalAccuracy", e);
            }

            try {
                // The window size is parsed the same way: "3" gives 3, and a value that can't be
                // parsed leaves the setter uncalled.
                settings.setOnrouteWindowSize(Integer.parseInt(preferences.getString(KEY_PREF_FOLLOW_WINDOW_SIZE, DEFAULT_FOLLOW_ONROUTE_WINDOW_SIZE)));
            } catch (NumberFormatException e) {
                Log.e(TAG, "parseFromPreferencesOnRouteWindowSize", e);
            }

            // The remaining fields come only from the constants, so they are the same on every
            // call whatever is stored.
            settings.setInterpolationDistanceMax(DEFAULT_FOLLOW_INTERPOLATION_DISTANCE_MAX);

            settings.setHalfRangeFindNearestPoint(DEFAULT_FOLLOW_FIND_NEAREST_POINT_HALF_RANGE);

            settings.setOnrouteDistanceThreshold(DEFAULT_FOLLOW_ONROUTE_THRESHOLD_DISTANCE);

            settings.setOnrouteBearingThreshold(DEFAULT_FOLLOW_ONROUTE_THRESHOLD_BEARING);

            settings.setBearingMaxStdDev(DEFAULT_FOLLOW_BEARING_MAX_STDDEV);

            settings.setNotificationMaxSkip(DEFAULT_FOLLOW_NOTIFICATION_SKIP_MAX);

            return settings;
        }

        return null;
    }

    /**
     * Off by default; a null context also gives false.
     */
    public static boolean parseFromPreferencesShowDirectionChangePoint(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getBoolean(KEY_PREF_FOLLOW_SHOW_DIRECTION_CHANGE_POINT, DEFAULT_FOLLOW_SHOW_DIRECTION_CHANGE_POINT);
        }

        return false;
    }

    /**
     * On by default; a null context also gives the default, true.
     */
    public static boolean parseFromPreferencesShowCompassOnRoute(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getBoolean(KEY_PREF_FOLLOW_SHOW_COMPASS_ON_ROUTE, DEFAULT_FOLLOW_SHOW_COMPASS_ON_ROUTE);
        }

        return DEFAULT_FOLLOW_SHOW_COMPASS_ON_ROUTE;
    }

    /**
     * On by default; a null context also gives the default, true.
     */
    public static boolean parseFromPreferencesShowFinishAndEta(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getBoolean(KEY_PREF_FOLLOW_SHOW_FINISH_AND_ETA, DEFAULT_FOLLOW_SHOW_FINISH_AND_ETA);
        }

        return DEFAULT_FOLLOW_SHOW_FINISH_AND_ETA;
    }

    /*****************************************************************************
     * Trips info-fields
     *****************************************************************************/

    public static final int TRIPS_SHOW_DISTANCE = 1;
    /**
     * Each TRIPS_SHOW_ flag is a different power of two (1, 2, 4, 8, 16, 32), so each one takes
     * its own bit in the mask from getTripShowInfoFields. Each also has its own boolean key, and
     * all of them default to true. The keys must stay as they are, or saved choices are lost.
     */
    private static final String KEY_PREF_TRIPS_SHOW_DISTANCE = "pref_tripsShowDistance";
    private static final boolean DEFAULT_TRIPS_SHOW_DISTANCE = true;

    public static final int TRIPS_SHOW_AVG_SPEED = 2;
    private static final String KEY_PREF_TRIPS_SHOW_AVG_SPEED = "pref_tripsShowAvgSpeed";
    private static final boolean DEFAULT_TRIPS_SHOW_AVG_SPEED = true;

    public static final int TRIPS_SHOW_DATE_TIME = 4;
    private static final String KEY_PREF_TRIPS_SHOW_DATE_TIME = "pref_tripsShowDateTime";
    private static final boolean DEFAULT_TRIPS_SHOW_DATE_TIME = true;

    public static final int TRIPS_SHOW_DURATION = 8;
    private static final String KEY_PREF_TRIPS_SHOW_DURATION = "pref_tripsShowDuration";
    private static final boolean DEFAULT_TRIPS_SHOW_DURATION = true;

    public static final int TRIPS_SHOW_DIFFICULTY = 16;
    private static final String KEY_PREF_TRIPS_SHOW_DIFFICULTY = "pref_tripsShowDifficulty";
    private static final boolean DEFAULT_TRIPS_SHOW_DIFFICULTY = true;

    public static final int TRIPS_SHOW_ELEVATION_GAIN = 32;
    private static final String KEY_PREF_TRIPS_SHOW_ELEVATION_GAIN = "pref_tripsShowElevationGain";
    private static final boolean DEFAULT_TRIPS_SHOW_ELEVATION_GAIN = true;

    /**
     * Expects a non-null context. Adds the flag of each switch that is on; because the bits never
     * overlap, adding works like OR. With nothing stored, all six are on and the result is 63.
     * With only distance and duration on, it is 1 + 8 = 9. The order of the checks doesn't change
     * the result.
     */
    public static int getTripShowInfoFields(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int flags = 0;

        if (preferences.getBoolean(KEY_PREF_TRIPS_SHOW_DISTANCE, DEFAULT_TRIPS_SHOW_DISTANCE)) {
            flags += TRIPS_SHOW_DISTANCE;
        }
        if (preferences.getBoolean(KEY_PREF_TRIPS_SHOW_DURATION, DEFAULT_TRIPS_SHOW_DURATION)) {
            flags += TRIPS_SHOW_DURATION;
        }
        if (preferences.getBoolean(KEY_PREF_TRIPS_SHOW_AVG_SPEED, DEFAULT_TRIPS_SHOW_AVG_SPEED)) {
            flags += TRIPS_SHOW_AVG_SPEED;
        }
        if (preferences.getBoolean(KEY_PREF_TRIPS_SHOW_DATE_TIME, DEFAULT_TRIPS_SHOW_DATE_TIME))  {
            flags += TRIPS_SHOW_DATE_TIME;
        }
        if (preferences.getBoolean(KEY_PREF_TRIPS_SHOW_DIFFICULTY, DEFAULT_TRIPS_SHOW_DIFFICULTY)) {
            flags += TRIPS_SHOW_DIFFICULTY;
        }
        if (preferences.getBoolean(KEY_PREF_TRIPS_SHOW_ELEVATION_GAIN, DEFAULT_TRIPS_SHOW_ELEVATION_GAIN)) {
            flags += TRIPS_SHOW_ELEVATION_GAIN;
        }

        return flags;
    }

    /**
     * Each of these setters changes one switch, which getTripShowInfoFields then reads. A null
     * context makes it a no-op.
     */
    public static void putToPreferencesTripsShowDistance(final Context context, final boolean show) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_TRIPS_SHOW_DISTANCE, show).apply();
        }
    }

    public static void putToPreferencesTripsShowDuration(final Context context, final boolean show) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_TRIPS_SHOW_DURATION, show).apply();
        }
    }

    public static void putToPreferencesTripsShowAvgSpeed(final Context context, final boolean show) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_TRIPS_SHOW_AVG_SPEED, show).apply();
        }
    }

    public static void putToPreferencesTripsShowDateTime(final Context context, final boolean show) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_TRIPS_SHOW_DATE_TIME, show).apply();
        }
    }

    public static void putToPreferencesTripsShowDifficulty(final Context context, final boolean show) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_TRIPS_SHOW_DIFFICULTY, show).apply();
        }
    }

    public static void putToPreferencesTripsShowElevationGain(final Context context, final boolean show) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_TRIPS_SHOW_ELEVATION_GAIN, show).apply();
        }
    }

    /**
     * Pace is not one of the mask flags. It has its own setter and getter and is off by default.
     */
    private static final String KEY_PREF_TRIPS_SHOW_PACE = "pref_tripsShowPace";
    private static final boolean DEFAULT_TRIPS_SHOW_PACE = false;

    public static void putToPreferencesTripsShowPace(final Context context, final boolean set) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(KEY_PREF_TRIPS_SHOW_PACE, set).apply();
        }
    }

    /**
     * Returns the default, false, when nothing is stored, and also false when context is null.
     */
    public static boolean parseFromPreferencesTripsShowPace(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getBoolean(KEY_PREF_TRIPS_SHOW_PACE, DEFAULT_TRIPS_SHOW_PACE);
        }

        return false;
    }

    /*****************************************************************************
     * Maps data
     *****************************************************************************/

    private static final boolean DEFAULT_TRIPS_COLORIZE_SPEED = false;

    /**
     * The key string speaks of a speed gradient while the constant speaks of colorizing. The
     * string must stay unchanged, or values saved under it are no longer found.
     */
    private static final String KEY_PREF_TRIPS_COLORIZE_SPEED = "pref_tripsShowSpeedGradient";
    private static final int DEFAULT_LINE_THICKNESS = 5;
    private static final String KEY_PREF_TRIPS_LINE_THICKNESS = "pref_tripsLineThickness";

    /**
     * Returns the stored int as it is, with no bound, and 5 when nothing is stored or context is
     * null.
     */
    public static int parseFromPreferencesLineThickness(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getInt(KEY_PREF_TRIPS_LINE_THICKNESS, DEFAULT_LINE_THICKNESS);
        }

        return DEFAULT_LINE_THICKNESS;
    }

    /**
     * Off by default; a null context also gives false.
     */
    public static boolean parseFromPreferencesColorizeSpeed(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getBoolean(KEY_PREF_TRIPS_COLORIZE_SPEED, DEFAULT_TRIPS_COLORIZE_SPEED);
        }

        return false;
    }

    /*****************************************************************************
     * Data sources
     *****************************************************************************/

    private static final String KEY_PREF_THIRD_PARTY_ALTITUDES = "pref_thirdPartySourceAltitudes";
    private static final boolean DEFAULT_THIRD_PARTY_ALTITUDES = true;

    private static final String KEY_PREF_THIRD_PARTY_GEOCODING = "pref_thirdPartySourceGeocoding";
    private static final boolean DEFAULT_THIRD_PARTY_GEOCODING = true;

    /**
     * Defaults to true when nothing is stored, but a null context returns false rather than the
     * default. The geocoding getter below works the same way.
     */
    public static boolean parseFromPreferencesUseThirdPartyAltitudes(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getBoolean(KEY_PREF_THIRD_PARTY_ALTITUDES, DEFAULT_THIRD_PARTY_ALTITUDES);
        }

        return false;
    }

    public static boolean parseFromPreferencesUseThirdPartyGeocoding(final Context context) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            return preferences.getBoolean(KEY_PREF_THIRD_PARTY_GEOCODING, DEFAULT_THIRD_PARTY_GEOCODING);
        }

        return false;
    }

    /*****************************************************************************
     * Offline maps
     *****************************************************************************/

    private static final String KEY_PREF_LOCATION_OFFLINE_MAP_FRIENDLYNAME = "pref_offlineMapFriendlyName";
    /**
     * The map location is stored as a path string and turned back into a File by
     * parseFromPreferencesOfflineMapLocation.
     */
    private static final String KEY_PREF_LOCATION_OFFLINE_MAP_LOCATION = "pref_offlineMapLocation";
    private static final String KEY_PREF_OFFLINE_MAPS = "pref_offlineMaps";

    private static final boolean DEFAULT_OFFLINE_MAPS = false;

    /**
     * A null name or null context skips the write, so an existing stored name is kept rather than
     * cleared.
     */
    public static void putToPreferencesOfflineMapFriendlyName(final Context context, final String name) {
        if (context != null && name != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putString(KEY_PREF_LOCATION_OFFLINE_MAP_FRIENDLYNAME, name).apply();
        }
    }

    /**
     * Stores the path from file.toString(). A null file or null context skips the write.
     */
    public static void putToPreferencesOfflineMapLocation(final Context context, final File file) {
        if (context != null && file != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putString(KEY_PREF_LOCATION_OFFLINE_MAP_LOCATION, file.toString()).apply();
        }
    }

    /**
     * Returns null when context is null, when nothing is stored, or when the stored path is empty.
     * Otherwise it wraps the path in a new File without checking that the file exists.
     */
    public static File parseFromPreferencesOfflineMapLocation(final Context context) {
        File map = null;

        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String location = preferences.getString(SettingsUtils.KEY_PREF_LOCATION_OFFLINE_MAP_LOCATION, null);

            if (location != null && !location.isEmpty()) {
                map = new File(location);
            }
        }

        return map;
    }

    /*****************************************************************************
     * In app review
     *****************************************************************************/

    private static final String KEY_PREF_IN_APP_REVIEW_LAST = "pref_inAppReviewLast";
    /**
     * Returned by the getter below while no timestamp has been stored, or when context is null.
     */
    private static final long DEFAULT_IN_APP_REVIEW_LAST = 0L;

    /**
     * Stores the given millisecond value as it is, with no check of its range.
     */
    public static void putToPreferencesInAppReviewLast(final Context context, final long timeInMillis) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putLong(KEY_PREF_IN_APP_REVIEW_LAST, timeInMillis).apply();
        }
    }

    /**
     * Returns the stored millisecond value, or 0 when it is absent or context is null, so callers
     * can compare it against the current time.
     */
    public static long parseFromPreferencesInAppReviewLast(final Context context) {
        long last = DEFAULT_IN_APP_REVIEW_LAST;

        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            last = preferences.getLong(KEY_PREF_IN_APP_REVIEW_LAST, DEFAULT_IN_APP_REVIEW_LAST);
        }

        return last;
    }
}
