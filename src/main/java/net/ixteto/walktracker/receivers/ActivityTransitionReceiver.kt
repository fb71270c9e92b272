/*
 * Turns activity-recognition broadcasts into the automatic start, pause, resume and stop of a
 * track. onReceive pulls the transition events out of the intent and logs each one. It drops an
 * event that repeats the previous one, which is kept in companion fields shared by every receiver
 * instance in the process. It passes the rest to onTransition. onTransition picks start and stop
 * activity lists from the tracking profile and then acts according to the TrackManager state. A
 * STILL enter while tracking pauses the track and may schedule StopWorker as a delayed stop, which
 * the next accepted transition cancels first.
 */
package net.ixteto.walktracker.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

import java.util.concurrent.TimeUnit

import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.SettingsUtils
import net.ixteto.walktracker.domain.TrackingSettings
import net.ixteto.walktracker.db.PointsDataSource
import net.ixteto.walktracker.managers.track.TrackManager
import net.ixteto.walktracker.receivers.internal.ActivityTransitionsUtil

/**
 * A BroadcastReceiver handling the activity recognition events after registration.
 */
class ActivityTransitionReceiver: BroadcastReceiver() {

    companion object {
        const val TAG = "ActivityTransitionReceiver"
        const val REQUEST_CODE_INTENT_ACTIVITY_TRANSITION = 122

        /**
         * Unique work name for the delayed stop: enqueueing with REPLACE and cancelling by this
         * name means at most one stop timer is pending.
         */
        const val STOP_WORK_NAME = "stop_work_name"

        private val startActivitiesWalking = listOf(
            DetectedActivity.WALKING,
            DetectedActivity.ON_FOOT,
            DetectedActivity.RUNNING)

        /**
         * For walking and running, entering a bicycle or vehicle is a reason to end the track.
         */
        private val stopActivitiesWalking = listOf(
            DetectedActivity.ON_BICYCLE,
            DetectedActivity.IN_VEHICLE)

        private val startActivitiesCycling = listOf(
            DetectedActivity.WALKING,
            DetectedActivity.ON_FOOT,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_BICYCLE)

        private val stopActivitiesCycling = listOf(
            DetectedActivity.IN_VEHICLE)

        /**
         * Touring inverts the foot lists: a vehicle starts or resumes the track, and any foot or
         * bicycle activity stops it.
         */
        private val startActivitiesTouring= listOf(
            DetectedActivity.IN_VEHICLE)

        private val stopActivitiesTouring = listOf(
            DetectedActivity.WALKING,
            DetectedActivity.ON_FOOT,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_BICYCLE)

        /**
         * The last accepted event, process-wide; -1 matches no DetectedActivity or transition
         * constant, so the first event after the process starts always passes.
         */
        var lastActivityType = -1
        var lastTransitionType = -1
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive")
        if (ActivityTransitionResult.hasResult(intent)) {
            // If extractResult returns null, the broadcast is ignored.
            ActivityTransitionResult.extractResult(intent)?.let { result ->
                for (event in result.transitionEvents) {
                    Analytics.logEvent(context, "ActRec", "ActivityTransitionReceiver setState",
                        ActivityTransitionsUtil.toActivityString(event.activityType) + ":" +
                            ActivityTransitionsUtil.toTransitionString(event.transitionType))

                    // Duplicates are still logged above but not acted on: WALKING ENTER twice in a
                    // row acts once, while WALKING ENTER then WALKING EXIT acts on both.
                    if ((lastActivityType != event.activityType) ||
                        (lastTransitionType != event.transitionType)) {
                        lastActivityType = event.activityType
                        lastTransitionType = event.transitionType
                        onTransition(context, event.activityType, event.transitionType)
                    }
                }
            }
        }
    }

    fun onTransition(context: Context, activity: Int, transition: Int) {
        Log.d(TAG, "onTransition - activity: " + activity + ", transition: " + transition)
        val trackManager = TrackManager.getInstance()
        // Android may start the process for this broadcast alone, without MainActivity's init.
        PointsDataSource.getInstance().init(context)
        trackManager.init(PointsDataSource.getInstance())
        // Any accepted transition cancels a pending stop timer; if this event is another STILL
        // enter, the timer is enqueued again below with a fresh delay.
        WorkManager.getInstance(context).cancelUniqueWork(STOP_WORK_NAME)

        var startActivities = startActivitiesWalking
        var stopActivities = stopActivitiesWalking
        // The when has no else branch, so a profile not listed keeps the walking lists set above.
        when(SettingsUtils.getTrackingSettings(context).profile) {
            TrackingSettings.Profile.walking,
            TrackingSettings.Profile.running -> {
                startActivities = startActivitiesWalking
                stopActivities = stopActivitiesWalking
            }
            TrackingSettings.Profile.cycling -> {
                startActivities = startActivitiesCycling
                stopActivities = stopActivitiesCycling
            }
            TrackingSettings.Profile.touring -> {
                startActivities = startActivitiesTouring
                stopActivities = stopActivitiesTouring
            }
        }

        // STOPPED can only start, TRACKING can pause or stop, and PAUSED can resume or stop; any
        // other state does nothing.
        when(trackManager.getState()) {
            TrackManager.State.STOPPED -> {
                if (startActivities.contains(activity)
                    && transition == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    ActivityTransitionsUtil.startTracking(context)
                }
            }
            TrackManager.State.TRACKING -> {
                if (activity == DetectedActivity.STILL &&
                    transition == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    ActivityTransitionsUtil.pauseTracking(context)

                    if (SettingsUtils.parseFromPreferencesMotionDetectionStop(context)) {
                        // Timeout is configured in minutes
                        val delay = SettingsUtils.parseFromPreferencesMotionDetectionStopTimeout(context) * 60 * 1000L
                        Analytics.logEvent(context, "ActRec", "DetectStop - StopThreshold", delay.toString())
                        val work = OneTimeWorkRequest.Builder(StopWorker::class.java)
                            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                            .build()
                        // REPLACE restarts the countdown instead of keeping an older timer.
                        WorkManager.getInstance(context).enqueueUniqueWork(STOP_WORK_NAME, ExistingWorkPolicy.REPLACE, work)
                    }
                }
                // stopTracking acts only when the manager reports both tracking and paused, so
                // this branch may have no effect while the track is running.
                if (stopActivities.contains(activity) &&
                    transition == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    if (SettingsUtils.parseFromPreferencesMotionDetectionStop(context)) {
                        ActivityTransitionsUtil.stopTracking(context, false)
                    }
                }
            }
            TrackManager.State.PAUSED -> {
                if (startActivities.contains(activity) &&
                    transition == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    ActivityTransitionsUtil.unPauseTracking(context)
                }
                if (stopActivities.contains(activity) &&
                    transition == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    if (SettingsUtils.parseFromPreferencesMotionDetectionStop(context)) {
                        ActivityTransitionsUtil.stopTracking(context, false)
                    }
                }
            }
        }
    }

    /**
     * Runs after the delay on WorkManager's background thread and passes true so the analytics
     * label becomes "stop-timer"; it reports success whether or not a stop happened.
     */
    class StopWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
        override fun doWork(): Result {
            ActivityTransitionsUtil.stopTracking(applicationContext, true)
            return Result.success()
        }
    }
}
