/*
 * Wear OS message listener that opens MainActivity when a message arrives on the activate path;
 * messages on any other path are ignored.
 */
package net.ixteto.walktracker.services;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import net.ixteto.walktracker.activities.MainActivity;

public class ListenerServiceFromWear extends WearableListenerService {
    private static final String WEAR_PATH_ACTIVATE_PHONE = "/activate-from--wear";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(WEAR_PATH_ACTIVATE_PHONE)) {
            // Start the app ...
            Intent intent = new Intent(this,MainActivity.class);
            // Required because the activity is started from a Service context, which has no task
            // of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
