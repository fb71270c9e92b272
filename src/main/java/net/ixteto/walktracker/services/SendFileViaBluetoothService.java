/*
 * Foreground service that sends one content URI to a named Bluetooth device. onStartCommand reads
 * both values from the intent, posts the foreground notification, takes a partial wake lock, and
 * runs SendFileViaBluetoothTask through TaskRunner. The task calls back into this class's progress
 * and success methods, which forward to an optional client listener set via setListener and update
 * an offline-map notification. When the task completes, the lock is released and the service stops
 * itself. Bound clients reach the instance through LocalBinder.
 */
package net.ixteto.walktracker.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ServiceCompat;

import java.lang.ref.WeakReference;

import net.ixteto.Notifications;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.activities.MapSyncWearOsActivity;
import net.ixteto.walktracker.common.TaskRunner;
import net.ixteto.walktracker.tasks.SendFileViaBluetoothTask;

public class SendFileViaBluetoothService extends Service implements SendFileViaBluetoothTask.SendFileViaBluetoothListener {
    /**
     * Intent extra keys; both must be present, or onStartCommand starts no transfer.
     */
    public static final String INTENT_KEY_URI = "URI";
    public static final String INTENT_KEY_DEVICENAME = "DEVICENAME";

    /**
     * LocalBinder holds the service weakly, so a client that keeps the binder does not keep a
     * destroyed service alive.
     */
    private final IBinder binder = new LocalBinder(this);

    // The wakelock to keep the processor running during the event, even when the screen goes blank.
    private PowerManager.WakeLock wakelock;

    // Listener that receives updates of the progress
    private SendFileViaBluetoothListener listener;

    private static final String TAG = "SendFileViaBluetoothService";

    @Override
    public void onCreate() {
        super.onCreate();

        // Retrieve the wakelock and make it non reference counted (we take care of this)
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getText(R.string.app_name) + ":" + SendFileViaBluetoothService.class.getSimpleName());
            // Without reference counting, one release drops the lock however many acquire calls
            // came before. acquireWakeLock also skips a lock that is already held.
            wakelock.setReferenceCounted(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent.
        final Uri uri = intent != null ? intent.getParcelableExtra(INTENT_KEY_URI) : null;
        final String deviceName = intent != null ? intent.getStringExtra(INTENT_KEY_DEVICENAME) : null;
        if (uri != null && deviceName != null) {
            // Go into foreground mode
            Notification notification = Notifications.getInstance().createNotification(
                    this, getString(R.string.notification_channel_services_id),
                    getString(R.string.notification_service_sendfilebluetooth_title), getString(R.string.notification_service_sendfilebluetooth_description),
                    -1, Notifications.UNSET, MapSyncWearOsActivity.class);
            // The id is derived from the class name hash, so every start reuses the same
            // foreground notification slot.
            ServiceCompat.startForeground(this, SendFileViaBluetoothService.class.getSimpleName().hashCode(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);

            acquireWakeLock();
            // The callback ignores the task's result and always releases the lock, leaves the
            // foreground and stops the service.
            new TaskRunner().executeAsync(new SendFileViaBluetoothTask(this, deviceName, getContentResolver(), uri), result -> {
                releaseWakeLock();
                stopForeground(true);
                stopSelf();
            });
        }

        // Returned in both branches, so a restarted service with no intent passes the null checks
        // above and does nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cleared first so no progress callback reaches a client after destruction.
        listener = null;

        releaseWakeLock();

        super.onDestroy();
    }

    public void setListener(SendFileViaBluetoothListener listener) {
        this.listener = listener;
    }

    private void acquireWakeLock() {
        if (wakelock != null && !wakelock.isHeld()) {
            // Timeout of two hours
            wakelock.acquire(2 * 60 * 60 * 1000L);
            Log.i(TAG,"Acquired wake lock.");
        }
    }

    private void releaseWakeLock() {
        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
            Log.i(TAG,"Released wake lock.");
        }
    }

    @Override
    public void onSendFileViaBluetoothProgress(String fileName, int percentage) {
        if (listener != null) {
            listener.onSendFileViaBluetoothProgress(fileName, percentage);
        }

        // No progress notification is posted at 100 percent; the success callback posts the final
        // message.
        if (percentage < 100) {
            String msg = String.format(getString(R.string.message_uploading_map), fileName);
            Notifications.getInstance().send(this,getString(R.string.notification_channel_offline_maps_id), getString(R.string.notification_offline_maps_title), msg, -1, percentage, MapSyncWearOsActivity.class);
        }
    }

    @Override
    public void onSendFileViaBluetoothSuccess(String fileName) {
        if (listener != null) {
            listener.onSendFileViaBluetoothSuccess(fileName);
        }

        String msg = String.format(getString(R.string.message_uploaded_map), fileName);
        Notifications.getInstance().send(this,getString(R.string.notification_channel_offline_maps_id), getString(R.string.notification_offline_maps_title), msg, -1, Notifications.UNSET);
    }

    public interface SendFileViaBluetoothListener {
        void onSendFileViaBluetoothProgress(String fileName, int percentage);
        void onSendFileViaBluetoothSuccess(String fileName);
    }

    /**
     * getService returns null once the service has been garbage collected, so callers must check
     * the result.
     */
    public static class LocalBinder extends Binder {
        private final WeakReference<SendFileViaBluetoothService> serviceRef;

        LocalBinder(SendFileViaBluetoothService service) {
            serviceRef = new WeakReference<>(service);
        }

        public SendFileViaBluetoothService getService() {
            return serviceRef.get();
        }
    }
}
