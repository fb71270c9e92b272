/*
 * Schedules two background workers with WorkManager under fixed unique names, replacing any
 * earlier request of the same name, and logs each scheduling to Analytics. A null context makes
 * either method return without scheduling anything.
 */
package net.ixteto.walktracker.periodicwork

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import net.ixteto.walktracker.Analytics

object PeriodicWorkUtils {

    const val TAG = "PeriodicWorkUtils"

    fun scheduleRetentionWorker(context: Context?) {
        if (context == null) return

        val notificationWorkRequest = OneTimeWorkRequestBuilder<RetentionWorker>()
            .setInitialDelay(32, TimeUnit.DAYS)
            .build()

        val workManager = WorkManager.getInstance(context)
        // REPLACE cancels any pending request, so each call restarts the 32-day countdown.
        workManager.enqueueUniqueWork(
            "retention_worker",
            ExistingWorkPolicy.REPLACE,
            notificationWorkRequest
        )

        Analytics.logEvent(context, TAG, "Scheduled", "RetentionWorker")
    }

    fun scheduleStreakMotivationWorker(context: Context?) {
        if (context == null) return

        val now = LocalDateTime.now()
        var reminderTime = now.withHour(8).withMinute(0).withSecond(0)
        // At 07:00 the target stays today, one hour away. At 21:30, or at exactly 08:00, it moves
        // to tomorrow 08:00; from 21:30 that is 10.5 hours.
        if (now.isBefore(reminderTime).not()) {
            reminderTime = reminderTime.plusDays(1)
        }

        val delayMs = Duration.between(now, reminderTime).toMillis()

        // The initial delay only aligns the first run near 08:00; later runs repeat on the one-day
        // period from there.
        val periodicWorkRequest = PeriodicWorkRequestBuilder<StreakMotivationWorker>(1, TimeUnit.DAYS)
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .build()

        val workManager = WorkManager.getInstance(context.applicationContext)
        workManager.enqueueUniquePeriodicWork(
            "streak_motivation_worker",
            ExistingPeriodicWorkPolicy.REPLACE,
            periodicWorkRequest
        )

        Analytics.logEvent(context, TAG, "Scheduled", "StreakMotivationWorker")
    }
}
