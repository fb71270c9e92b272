/*
 * Builds and posts Android notifications through one shared instance, and creates the app's
 * notification channels the first time createNotification or send runs with a context. send builds
 * the notification with createNotification, posts it under an ID derived from the title and
 * returns that ID, which removeNotification later uses to cancel it. The initialized flag is the
 * only state, so channels are created once per instance. The overload of send without a target
 * class opens MainActivity.
 */
package net.ixteto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.activities.MainActivity;

public class Notifications {

    private static final String TAG = "Notifications";

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static Notifications instance;
    /**
     * Set only at the end of createChannels, after all eight channels are registered; from then on
     * createNotification and send skip init.
     */
    private boolean initialized = false;

    /**
     * The value to indicate that no progress bar should be shown
     */
    public static final int UNSET = -1;

    // Exists only to defeat instantiation.
    private Notifications() {
    }

    /**
     * Return (singleton) instance of Notifications
     * @return The singleton instance
     */
    public static Notifications getInstance() {
        if(instance == null) {
            instance = new Notifications();
        }
        return instance;
    }

    /**
     * Creating the Channels, once
     */
    private void init(final Context context) {
        createChannels(context);
    }

    /**
     * Creates all notification channels used by the app
     */
    private void createChannels(final Context context) {
        // Each block reads a channel's ID, name and description from string resources; these IDs
        // are the values callers pass as channelId.
        final String channelId = context.getString(R.string.notification_channel_general_id);
        final String name = context.getString(R.string.notification_channel_general_name);
        final String descriptionText = context.getString(R.string.notification_channel_general_description);
        // The boolean makes a channel silent: true for general, services, following and offline
        // maps, while urgent following, retention, activity detection and streaks keep the default
        // sound.
        createChannel(context, channelId, name, descriptionText, true, NotificationManager.IMPORTANCE_DEFAULT);

        final String channelId2 = context.getString(R.string.notification_channel_services_id);
        final String name2 = context.getString(R.string.notification_channel_services_name);
        final String descriptionText2 = context.getString(R.string.notification_channel_services_description);
        createChannel(context, channelId2, name2, descriptionText2, true, NotificationManager.IMPORTANCE_LOW);

        final String channelId3 = context.getString(R.string.notification_channel_following_id);
        final String name3 = context.getString(R.string.notification_channel_following_name);
        final String descriptionText3 = context.getString(R.string.notification_channel_following_description);
        createChannel(context, channelId3, name3, descriptionText3, true, NotificationManager.IMPORTANCE_DEFAULT);

        final String channelId4 = context.getString(R.string.notification_channel_following_urgent_id);
        final String name4 = context.getString(R.string.notification_channel_following_urgent_name);
        final String descriptionText4 = context.getString(R.string.notification_channel_following_urgent_description);
        // Only the urgent following channel uses IMPORTANCE_HIGH, which lets its notifications
        // appear as heads-up alerts.
        createChannel(context, channelId4, name4, descriptionText4, false, NotificationManager.IMPORTANCE_HIGH);

        final String channelId5 = context.getString(R.string.notification_channel_offline_maps_id);
        final String name5 = context.getString(R.string.notification_channel_offline_maps_name);
        final String descriptionText5 = context.getString(R.string.notification_channel_offline_maps_description);
        createChannel(context, channelId5, name5, descriptionText5, true, NotificationManager.IMPORTANCE_DEFAULT);

        final String channelId6 = context.getString(R.string.notification_channel_retention_id);
        final String name6 = context.getString(R.string.notification_channel_retention_name);
        final String descriptionText6 = context.getString(R.string.notification_channel_retention_description);
        createChannel(context, channelId6, name6, descriptionText6, false, NotificationManager.IMPORTANCE_DEFAULT);

        final String channelId7 = context.getString(R.string.notification_channel_activity_detection_id);
        final String name7 = context.getString(R.string.notification_channel_activity_detection_name);
        final String descriptionText7 = context.getString(R.string.notification_channel_activity_detection_description);
        createChannel(context, channelId7, name7, descriptionText7, false, NotificationManager.IMPORTANCE_DEFAULT);

        final String channelId8 = context.getString(R.string.notification_channel_streaks_id);
        final String name8 = context.getString(R.string.notification_channel_streaks_name);
        final String descriptionText8 = context.getString(R.string.notification_channel_streaks_description);
        createChannel(context, channelId8, name8, descriptionText8, false, NotificationManager.IMPORTANCE_DEFAULT);

        // Done!
        initialized = true;
    }

    /**
     * For an ID that is already registered, Android does not change the channel's sound through
     * this call, so editing muteSound only affects new installs or new IDs.
     */
    private static void createChannel(Context context, String channelId, String name, String descriptionText, boolean muteSound, int importance){
        int importanceOriginal = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel(channelId, name, importanceOriginal);
        channel.setDescription(descriptionText);
        // The channel is constructed with default importance and then set to the requested level
        // before registration, so the requested level is what gets registered.
        channel.setImportance(importance);

        if(muteSound) {
            // A null sound with null attributes makes the channel silent.
            channel.setSound(null, null);
        }

        Object systemServiceTmp = context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service is missing or is not a NotificationManager, the channel is not created
        // and nothing is reported.
        if(systemServiceTmp instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) systemServiceTmp;
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Create notification
     */
    public Notification createNotification(final Context context, final String channelId, final String title, final String message, final int iconId, final int progressBar, final Class<?> targetActivityClass){
        // On Android 8 and later a channel must exist before anything is posted to it, so the
        // channels are created here on first use.
        if(!initialized) {
            init(context);
        }

        final NotificationCompat.Builder builder;
        // Any value from 0 upward adds a determinate bar out of 100, so 40 shows it 40% full;
        // UNSET or any lower value leaves the bar out.
        if(progressBar > Notifications.UNSET) {
            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setProgress(100, progressBar, false);
        }
        else {
            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        // A positive resource ID adds a large icon and replaces the BigTextStyle with
        // BigPictureStyle, so the expanded view shows the picture instead of the full message
        // text.
        if(iconId > 0) {
            final Bitmap notificationIconBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);

            // Clearing the big large icon hides the thumbnail once the notification is expanded,
            // so the bitmap then appears only as the big picture.
            builder.setLargeIcon(notificationIconBitmap);

            // Set the large image when expanded
            builder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(notificationIconBitmap)
                            .bigLargeIcon((Bitmap) null)
            );
        }

        final Intent resultIntent = new Intent(context, targetActivityClass);

        final PendingIntent resultPendingIntent;
        // addParentStack puts the target's declared parent activities on the back stack, so Back
        // from the target returns through them instead of leaving the app.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(targetActivityClass);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes calls for the same target class reuse one
        // PendingIntent; FLAG_IMMUTABLE gives the mutability flag that Android 12 and later
        // require.
        resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);
        // Every notification joins the same group, named by the app_package string, and is marked
        // as that group's summary.
        builder.setGroup(context.getString(R.string.app_package));
        builder.setGroupSummary(true);

        return builder.build();
    }

    /**
     * Send notification
     */
    public int send(final Context context, final String channelId, final String title, final String message, final int iconId, final int progressBar){
        // Convenience overload that opens MainActivity when the notification is tapped.
        return send(context, channelId, title, message, iconId, progressBar, MainActivity.class);
    }

    /**
     * Send notification
     * @param channelId The Channel for this notification
     * @param title The title
     * @param message The message/description for the stuff to display
     * @param iconId (optional) The icon to display
     * @param targetActivityClass The class of the target activity. For example: MainActivity.class
     * @param progressBar Progress (0-100) to show in a progress bar, or UNSET for none
     * @return The ID of the notification, to be used to cancel the notification
     */
    public int send(final Context context, final String channelId, final String title, final String message, final int iconId, final int progressBar, final Class<?> targetActivityClass){
        if(!initialized) {
            init(context);
        }

        final Notification notification = createNotification(context, channelId, title, message, iconId, progressBar, targetActivityClass);
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // UNSET when nothing was posted, so removeNotification ignores the returned ID.
        int notificationId = Notifications.UNSET;
        if(notificationManager != null) {
            // A later notification with the same title gets the same ID and replaces the earlier
            // one instead of stacking, so repeated progress updates under one title update a
            // single entry. The title must not be null here.
            notificationId = title.hashCode(); // Equals or otherwise events will duplicate
            notificationManager.notify(notificationId, notification);
            Analytics.logEvent(context, "Notifications", "send - " + channelId, title + " " +message);
        } else {
            Analytics.logEvent(context, "Warnings", "send - ", "NotificationManager == NULL");
        }
        return notificationId;
    }

    public void removeNotification(final Context context, final int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The UNSET check skips IDs returned by send calls that posted nothing.
        if(mNotificationManager != null && notificationId != Notifications.UNSET) {
            mNotificationManager.cancel(notificationId);
        }
    }
}
