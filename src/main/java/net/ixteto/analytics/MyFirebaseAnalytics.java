package net.ixteto.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends an event to Firebase Analytics, with the category and label as its parameters.
 */
public final class MyFirebaseAnalytics {
    private static final String PARAM_CATEGORY = "category";
    private static final String PARAM_LABEL = "label";

    private MyFirebaseAnalytics() {
    }

    /**
     * Nothing is sent without a context, e.g. from a fragment that is no longer attached.
     */
    public static void logEvent(Context context, String category, String event, String label) {
        if (context != null) {
            Bundle params = new Bundle();
            params.putString(PARAM_CATEGORY, category);
            params.putString(PARAM_LABEL, label);
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        }
    }
}
