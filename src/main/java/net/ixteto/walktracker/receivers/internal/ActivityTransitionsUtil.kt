/*
 * Shared helpers for the activity-transition receiver and its stop worker. They build the
 * registration request, turn activity and transition codes into labels for logs, and wrap
 * TrackManager calls. Start and stop first check the track state. They then notify if the
 * notification preference is on, and act only if the general motion-detection preference is on.
 * The two preferences are independent, so the user can be told a track started or stopped when
 * nothing changed. Pause and resume are gated only by the general preference and send no
 * notification.
 */
package net.ixteto.walktracker.receivers.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

import kotlin.jvm.JvmStatic

import net.ixteto.Notifications
import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.R
import net.ixteto.walktracker.SettingsUtils
import net.ixteto.walktracker.managers.track.TrackManager

/**
 * Transforms the lists of activities and transitions to monitor into the object we need to
 * register with Google's Activity Transition API.
 */
object ActivityTransitionsUtil {
    const val TAG = "ActivityTransitionsUtil"

    /**
     * Creates the list of all [ActivityTransition]s to monitor.
     */
    private fun createTransitions(): List<ActivityTransition> {
        // The activities we want to listen to
        val activityTypes = arrayListOf(
            DetectedActivity.ON_FOOT,
            DetectedActivity.WALKING,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_BICYCLE,
            DetectedActivity.IN_VEHICLE,
            DetectedActivity.STILL)

        // The transitions we want to register
        val transitionTypes = arrayListOf(
            ActivityTransition.ACTIVITY_TRANSITION_ENTER,
            ActivityTransition.ACTIVITY_TRANSITION_EXIT)

        // Six activities times two transitions gives twelve entries, grouped by activity with
        // ENTER before EXIT.
        val transitions: MutableList<ActivityTransition> = mutableListOf()
        for (activityType in activityTypes) {
            for (transitionType in transitionTypes) {
                transitions.add(ActivityTransition.Builder()
                    .setActivityType(activityType)
                    .setActivityTransition(transitionType)
                    .build())
            }
        }
        return transitions
    }

    /**
     * Creates an [ActivityTransitionRequest] containing all transitions we want to monitor.
     */
    @JvmStatic
    fun createActivityTransitionRequest(): ActivityTransitionRequest {
        return ActivityTransitionRequest(createTransitions())
    }

    /**
     * Used only for readable analytics labels; any code outside the six registered activities
     * gives "UNKNOWN".
     */
    fun toActivityString(activity: Int): String {
        return when (activity) {
            DetectedActivity.ON_BICYCLE -> "ON BICYCLE"
            DetectedActivity.ON_FOOT -> "ON FOOT"
            DetectedActivity.IN_VEHICLE -> "IN VEHICLE"
            DetectedActivity.RUNNING -> "RUNNING"
            DetectedActivity.STILL -> "STILL"
            DetectedActivity.WALKING -> "WALKING"
            else -> return "UNKNOWN"
        }
    }

    fun toTransitionString(transitionType: Int): String {
        return when (transitionType) {
            ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "ENTER"
            ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "EXIT"
            else -> "UNKNOWN"
        }
    }

    /**
     * Does nothing when a track is already running, so a repeated start event cannot open a second
     * trip.
     */
    fun startTracking(context: Context) {
        val trackManager = TrackManager.getInstance()
        if (!trackManager.isTracking()) {
            if (SettingsUtils.parseFromPreferencesMotionDetectionNotifications(context)) {
                sendNotification(context,
                    R.string.notification_activity_detected_title,
                    R.string.notification_activity_detected_start_description,
                    R.string.notification_activity_detected_start_toast)
            }
            if (SettingsUtils.parseFromPreferencesMotionDetectionGeneral(context)) {
                // The trip is started with the current tracking settings and marked AUTOMATIC to
                // tell it apart from a user start.
                trackManager.startTrip(SettingsUtils.getTrackingSettings(context),
                    TrackManager.Origin.AUTOMATIC)
                Analytics.logEvent(context, "ActRec", "tracking", "start")
            }
        }
    }

    /**
     * Needs the manager to report both tracking and paused; originTimer only changes the analytics
     * label, for example "stop" versus "stop-timer".
     */
    fun stopTracking(context: Context, originTimer: Boolean) {
        val trackManager = TrackManager.getInstance()
        if (trackManager.isTracking() && trackManager.isPaused()) {
            if (SettingsUtils.parseFromPreferencesMotionDetectionNotifications(context)) {
                sendNotification(context,
                    R.string.notification_activity_detected_title,
                    R.string.notification_activity_detected_stop_description,
                    R.string.notification_activity_detected_stop_toast)
            }
            if (SettingsUtils.parseFromPreferencesMotionDetectionGeneral(context)) {
                trackManager.stopTrip(TrackManager.Origin.AUTOMATIC)
                Analytics.logEvent(context, "ActRec", "tracking", "stop" + if (originTimer) "-timer" else "")
            }
        }
    }

    private fun sendNotification(context: Context, titleId: Int, messageId: Int, toastId: Int) {
        // The description and the info string are joined with no separator, so any spacing must
        // come from the string resources.
        val message: String = context.getString(messageId) + context.getString(R.string.notification_activity_recognition_info)
        Notifications.getInstance().send(context,
            context.getString(R.string.notification_channel_activity_detection_id),
            context.getString(titleId),
            message,
            -1,
            Notifications.UNSET)
        // The toast repeats the notification with its own short text, and the same message is then
        // logged to analytics. It is shown on the main thread: the stop timer's worker calls this
        // on its own thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, context.getString(toastId), Toast.LENGTH_LONG).show()
        }
        // The analytics record holds the full notification text, not the shorter toast text.
        Analytics.logEvent(context, "ActRec", "notification", message)
    }

    /**
     * TrackManager sees the pause as AUTOMATIC; with the general preference off, the call is
     * silently skipped.
     */
    fun pauseTracking(context: Context) {
        if (SettingsUtils.parseFromPreferencesMotionDetectionGeneral(context)) {
            TrackManager.getInstance().setPaused(true, TrackManager.Origin.AUTOMATIC)
        }
    }

    /**
     * This is the counterpart of pauseTracking, with the same preference gate and the same
     * AUTOMATIC origin.
     */
    fun unPauseTracking(context: Context) {
        if (SettingsUtils.parseFromPreferencesMotionDetectionGeneral(context)) {
            TrackManager.getInstance().setPaused(false, TrackManager.Origin.AUTOMATIC)
        }
    }
}
