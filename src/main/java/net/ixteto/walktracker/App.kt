package net.ixteto.walktracker

import android.app.Application
import android.util.Log
import androidx.work.Configuration
import net.ixteto.walktracker.common.TaskRunner
import net.ixteto.walktracker.periodicwork.PeriodicWorkUtils
import net.ixteto.walktracker.tasks.ActivityRecognitionTask

class App: Application(), Configuration.Provider {

    // WorkManager starts on demand with its defaults, so the workers can be scheduled in onCreate
    // whether or not a start-up provider has run before it.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")

        with (this) {
            // The empty callback discards whatever ActivityRecognitionTask produces.
            TaskRunner().executeAsync(ActivityRecognitionTask(this)) {}

            // This runs on every process start, so both schedules must cope with being requested
            // again.
            PeriodicWorkUtils.scheduleRetentionWorker(this)
            PeriodicWorkUtils.scheduleStreakMotivationWorker(this)
        }
    }
    companion object {
        const val TAG = "App"
    }
}
