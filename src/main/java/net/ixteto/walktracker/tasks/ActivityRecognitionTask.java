/*
 * Registers for activity transition updates with Google Play services, which are delivered as
 * broadcasts to ActivityTransitionReceiver through a PendingIntent. call first checks the activity
 * recognition permission. It then removes any registration for the same PendingIntent and, once
 * that completes, requests the transitions built by ActivityTransitionsUtil, logging success or
 * failure as analytics events. The Play services calls are asynchronous, so call returns before
 * either of them finishes.
 */
package net.ixteto.walktracker.tasks;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;

import java.util.concurrent.Callable;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.receivers.ActivityTransitionReceiver;
import net.ixteto.walktracker.receivers.internal.ActivityTransitionsUtil;

public class ActivityRecognitionTask implements Callable<Boolean> {
    private static final String TAG = "ActivityRecognitionTask";

    private final Context context;

    private final ActivityRecognitionClient client;

    public ActivityRecognitionTask(Context aContext) {

        // Both the context and the client are built from the application context, so the pending
        // Play services tasks do not keep the caller's context alive.
        context = aContext.getApplicationContext();
        client = ActivityRecognition.getClient(aContext.getApplicationContext());
    }

    @Override
    public Boolean call() {
        Log.d(TAG, "call");

        if (client != null) {
            // Remove any previously requested transition updates before registering a new request,
            // so only one registration is active at a time.

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                final PendingIntent aPI = retrieveActivityPendingIntent();
                // The new request is sent once the removal has ended, whether it succeeded or not,
                // and its outcome is logged.
                client.removeActivityTransitionUpdates(aPI)
                        .addOnCompleteListener(removal -> client.requestActivityTransitionUpdates(ActivityTransitionsUtil.createActivityTransitionRequest(), aPI)
                                .addOnSuccessListener(task -> {
                                    Analytics.logEvent(context, "ActRec", "TransitionUpdatesRequested", "OnSuccess");
                                })
                                .addOnFailureListener(e -> {
                                    Analytics.logEvent(context, "ActRec", "TransitionUpdatesRequested", "OnFailure - " + e.getMessage());
                                }));
            }
        }
        // Always false, whatever happens; the outcome is visible only through the analytics events
        // logged in the listeners.
        return false;
    }

    private PendingIntent retrieveActivityPendingIntent() {
        PendingIntent retVal = null;

        if (context != null) {
            Context aContext = context.getApplicationContext();

            Intent intent = new Intent(aContext, ActivityTransitionReceiver.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

            // The fixed request code and the same receiver intent make getBroadcast return a
            // PendingIntent equal to the one from an earlier call, so
            // removeActivityTransitionUpdates can cancel the previous registration.
            // FLAG_UPDATE_CURRENT keeps that existing one, and FLAG_MUTABLE lets the system add
            // the transition results to the intent.
            retVal = PendingIntent.getBroadcast(aContext, 122, intent, flags);
        }

        return retVal;
    }

}
