/*
 * Runs the periodic workers through TestListenableWorkerBuilder and checks the notifications they
 * post. posted() looks a notification up by the hash code of its localized title and returns null
 * when none was posted. The streak test clears the data singletons by reflection to act like a
 * process WorkManager started for the worker alone. It runs the worker once with no trips, then
 * again after trips were stored on each of the two previous days.
 */
package net.ixteto.walktracker.periodicwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import java.time.LocalDate;
import java.time.ZoneId;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.db.WalkTrackerDatabaseHelper;
import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

  private final Application app = RuntimeEnvironment.getApplication();

  private String posted(int titleId) {
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    // The id is the hash code of the title text, so changing the title string or the worker's id
    // scheme breaks the lookup.
    Notification n = shadowOf(nm).getNotification(app.getString(titleId).hashCode());
    return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  private static ListenableWorker.Result run(Class<? extends ListenableWorker> worker) throws Exception {
    // startWork returns a future; get blocks until the worker finishes and gives its Result.
    return TestListenableWorkerBuilder.from(RuntimeEnvironment.getApplication(), worker).build().startWork().get();
  }

  @Test
  public void retentionWorkerRemindsTheUser() throws Exception {
    assertEquals(ListenableWorker.Result.success(), run(RetentionWorker.class));
    assertEquals(app.getString(R.string.notification_retention_message), posted(R.string.notification_retention_title));
  }

  @Test
  public void streakWorkerNotifiesInAFreshProcess() throws Exception {
    // WorkManager starts the process for the worker alone: nothing has initialised the trips.
    // Without trips there is nothing to say.
    ReflectionHelpers.setStaticField(TripsDataSource.class, "instance", null);
    assertEquals(ListenableWorker.Result.success(), run(StreakMotivationWorker.class));
    assertNull(posted(R.string.notification_streak_title));

    TripsDataSource trips = TripsDataSource.getInstance();
    trips.init(app);
    for (int daysAgo = 1; daysAgo <= 2; daysAgo++) {
      // Noon local time keeps each trip on the intended calendar day whatever the time zone, e.g.
      // daysAgo 1 is yesterday at 12:00.
      long noon = LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
      Trip trip = new Trip(1000 + daysAgo, BasicTrip.SourceType.INTERNAL_MANUAL, noon, 48.2, 16.37);
      trip.setDistanceInKilometers(5);
      trips.addOrUpdateTrip(trip);
    }
    // Both singletons are cleared so the worker has to reopen the database and read the two trips
    // from storage, not from the instance that wrote them.
    ReflectionHelpers.setStaticField(TripsDataSource.class, "instance", null);
    ReflectionHelpers.setStaticField(WalkTrackerDatabaseHelper.class, "INSTANCE", null);

    assertEquals(ListenableWorker.Result.success(), run(StreakMotivationWorker.class));
    assertEquals(app.getString(R.string.streak_best_one_day_away) + " " + app.getString(R.string.streak_best),
        posted(R.string.notification_streak_title));
  }
}
