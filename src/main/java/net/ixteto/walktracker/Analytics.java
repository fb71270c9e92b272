/*
 * Normalizes an event name and forwards it, with its category and label, to MyFirebaseAnalytics,
 * also writing the three values to the debug log. The CATEGORY_ constants supply short names that
 * callers can pass as the category.
 */
package net.ixteto.walktracker;

import android.content.Context;
import android.util.Log;

import net.ixteto.analytics.MyFirebaseAnalytics;

/**
 * Wrapper around MyFirebaseAnalytics.
 */
public final class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    public static final String CATEGORY_ACTIVITY_RECOGNITION = "ActRec";
    public static final String CATEGORY_ERRORS = "Errors";
    public static final String CATEGORY_FOLLOW = "Follow";
    public static final String CATEGORY_IMPORT = "Import";
    public static final String CATEGORY_MAPS_OFFLINE = "MapsOffline";
    public static final String CATEGORY_PERMISSIONS = "Permissions";
    public static final String CATEGORY_RETENTION = "Retention";
    public static final String CATEGORY_SHARE = "Share";
    public static final String CATEGORY_STATISTICS = "Statistics";
    public static final String CATEGORY_STREAK = "Streak";
    public static final String CATEGORY_TRACK = "Track";
    public static final String CATEGORY_WARNINGS = "Warnings";
    public static final String CATEGORY_WEAR = "Wear";
    public static final String CATEGORY_WIKI = "Wiki";

    private Analytics() {
        // Hide constructor.
    }

    /**
     * Synchronized on the class, so concurrent calls are forwarded one at a time.
     */
    public static synchronized void logEvent(final Context context, final String category, String event, final String label) {
        // Every character outside ASCII letters and digits becomes an underscore, so "Track
        // saved!" is sent as "Track_saved_"; a name longer than 40 characters is then cut to its
        // first 39.
        event = event.replaceAll("[^a-zA-Z0-9]", "_");
        if (event.length() > 40) {
            event = event.substring(0, 39);
        }
        MyFirebaseAnalytics.logEvent(context, category, event, label);

        Log.d(TAG, category + " :: " + event + " :: " + label);
    }
}
