/*
 * Runs when WorkManager fires the delayed retention request, posts the retention notification on
 * its channel, logs an Analytics event and reports success.
 */
package net.ixteto.walktracker.periodicwork

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import net.ixteto.Notifications
import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.R

class RetentionWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        // Success is reported whenever showNotification returns, so WorkManager does not retry.
        showNotification()
        return Result.success()
    }

    private fun showNotification() {
        Notifications.getInstance().send(
            applicationContext,
            applicationContext.getString(R.string.notification_channel_retention_id),
            applicationContext.getString(R.string.notification_retention_title),
            applicationContext.getString(R.string.notification_retention_message),
            -1,
            Notifications.UNSET
        )

        Analytics.logEvent(applicationContext, "Retention", "showNotification", "")
    }
}
