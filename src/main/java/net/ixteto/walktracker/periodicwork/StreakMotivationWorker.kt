package net.ixteto.walktracker.periodicwork

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.time.DayOfWeek
import net.ixteto.Notifications
import net.ixteto.walktracker.Analytics
import net.ixteto.walktracker.R
import net.ixteto.walktracker.SettingsUtils
import net.ixteto.walktracker.TripAnalytics
import net.ixteto.walktracker.db.TripsDataSource

class StreakMotivationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        private const val TAG = "StreakMotivationWorker"
    }

    /**
     * Every path returns success, so no retry. Nothing is sent when there are no trips, there was
     * activity today, no streak is active, or no message is built.
     */
    override fun doWork(): Result {
        Analytics.logEvent(applicationContext, TAG, "doWork", "")

        // Load all trips once; WorkManager may start the process without MainActivity's init
        TripsDataSource.getInstance().init(applicationContext)
        val trips = TripsDataSource.getInstance().tripsRecordedByApp
        if (trips.isNullOrEmpty()) {
            return Result.success()
        }

        val weekStart: DayOfWeek = SettingsUtils.parseFromPreferencesStartOfWeek(applicationContext)
        val minDistanceKm = SettingsUtils.parseFromPreferencesStreakMinKm(applicationContext)

        val stats = TripAnalytics.calculateStats(trips, weekStart, minDistanceKm.toDouble())
        // Logged before the early returns, so it runs on every run that has trips, even without a
        // notification.
        logSomeAnalytics(minDistanceKm, stats)

        // Don't notify if there was already activity today
        if (stats.didActivityToday()) return Result.success()

        // If no active streak, don't notify
        if (stats.currentStart() == null) return Result.success()

        // Null when currentStreak() is 0 or less, even if currentStart() is non-null.
        val message = buildMotivationMessage(stats) ?: return Result.success()

        Notifications.getInstance().send(
            applicationContext,
            applicationContext.getString(R.string.notification_channel_streaks_id),
            applicationContext.getString(R.string.notification_streak_title),
            message,
            -1,
            Notifications.UNSET
        )

        Analytics.logEvent(applicationContext, "Streak", "notification", message)

        return Result.success()
    }

    /**
     * Builds a daily reminder message based on current streak + personal best.
     * Returns null if we shouldn't notify (e.g. no active streak).
     */
    private fun buildMotivationMessage(stats: TripAnalytics.Stats): String? {
        val current = stats.currentStreak()

        if (current > 0) {
            // Streak length messaging
            var message = when {
                // The check for 1 comes before < 7. A streak of 1 begins; 2–6 use level1; 7 and
                // above use level2.
                current == 1 -> {
                    applicationContext.getString(R.string.streak_begin)
                }
                current < 7 -> {
                    applicationContext.getString(R.string.streak_days_multi_level1).format(current)
                }
                else -> {
                    applicationContext.getString(R.string.streak_days_multi_level2).format(current)
                }
            }

            // Personal best context (only if meaningful)
            val daysToBest = stats.daysToBeatBestStreak()
            // Being 1–3 days from the best replaces the streak-length message rather than adding
            // to it, e.g. daysToBest 2 gives streak_best_days_away formatted with 2.
            if (daysToBest in 1..3) { // only nudge when close
                message = when (daysToBest) {
                    1 -> applicationContext.getString(R.string.streak_best_one_day_away)
                    else -> applicationContext.getString(R.string.streak_best_days_away).format(daysToBest)
                }
            }

            // If they are currently on their best streak, celebrate it
            if (stats.isCurrentStreakLongest()) {
                // Appended after either message, separated by a single space.
                message += " " + applicationContext.getString(R.string.streak_best)
            }

            return message
        }

        // No active streak
        return null
    }

    private fun logSomeAnalytics(minDistanceKm: Int, stats: TripAnalytics.Stats) {
        Analytics.logEvent(applicationContext, "Streak", "streakMinDistanceKm", "" + minDistanceKm)
        Analytics.logEvent(applicationContext, "Streak", "longestStreak", "" + stats.longestStreak())
        Analytics.logEvent(applicationContext, "Streak", "currentStreak", "" + stats.currentStreak())
        Analytics.logEvent(applicationContext, "Statistics", "bestWeek Distance", "" + stats.bestWeekDistance())
    }
}
