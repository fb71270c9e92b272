/*
 * Stores one trip through PointsDataSource and TripsDataSource, lets FillCalendarTask enter it in
 * the calendar, then opens the Calendar tab and calls the CalendarView's date listener directly. A
 * day with no trips only shows a toast; the day the trip started shows a SelectTripDialogFrag
 * listing that trip, and picking it replaces the container with a ShowMapFragment for the trip id.
 */
package net.ixteto.walktracker.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CalendarView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.tasks.FillCalendarTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Calendar tab offers a day's trips and opens the picked one. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

  @Test
  public void dayWithTripOffersItAndOpensThePickedTrip() throws Exception {
    Host.wifi();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // A stored two-hour trip that ended on 2024-05-01 01:00 local time, put in the calendar as the app does.
    Calendar end = Calendar.getInstance();
    // Months are zero-based constants; the milliseconds are not cleared and keep the value from
    // getInstance.
    end.set(2024, Calendar.MAY, 1, 1, 0, 0);
    PointsDataSource points = PointsDataSource.getInstance();
    int id = points.getNewTripId();
    points.addNewPoint(new Point(48.2, 16.37, 180, end.getTimeInMillis()), id, Point.PointType.INTERNAL_MANUAL);
    Trip trip = new Trip(id, BasicTrip.SourceType.INTERNAL_MANUAL, end.getTimeInMillis(), 48.2, 16.37);
    // A two-hour duration that ends at 01:00 starts at 23:00 the previous day, which is why the
    // day before is the one offering the trip below.
    trip.setDurationInMillisec(2 * 3600_000);
    TripsDataSource.getInstance().addOrUpdateTrip(trip);
    AtomicBoolean filled = new AtomicBoolean();
    // The callback only sets the flag; waitFor polls it until the task on the thread pool has
    // delivered its result.
    new FillCalendarTask(activity.getContentResolver(), result -> filled.set(true), Collections.singletonList(trip))
        .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    Host.waitFor(filled::get);

    ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.butCalendar);
    ShadowLooper.idleMainLooper();
    CalendarFragment fragment = (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    CalendarView calendarView = fragment.requireView().findViewById(R.id.calendarView);
    // CalendarView exposes no getter for its listener, so it is read by reflection from the
    // private fields of its internal delegate.
    CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(
        ReflectionHelpers.getField(calendarView, "mDelegate"), "mOnDateChangeListener");

    // A day without trips only tells so.
    tap.onSelectedDayChange(calendarView, 2024, Calendar.MAY, 2);
    ShadowLooper.idleMainLooper();
    assertEquals(activity.getString(R.string.message_no_trips_on_day), ShadowToast.getTextOfLatestToast());

    // It started on the day before
    tap.onSelectedDayChange(calendarView, 2024, Calendar.APRIL, 30);
    ShadowLooper.idleMainLooper();
    // The trip list is a child fragment of the calendar fragment, shown under the tag
    // "CalendarFragment".
    AlertDialog dialog = (AlertDialog) ((SelectTripDialogFrag) fragment.getChildFragmentManager()
        .findFragmentByTag("CalendarFragment")).getDialog();
    // The list holds just the one trip, labelled by its getDateTime text.
    assertArrayEquals(new CharSequence[]{trip.getDateTime()}, shadowOf(dialog).getItems());

    shadowOf(dialog).clickOnItem(0);
    ShadowLooper.idleMainLooper();
    androidx.fragment.app.Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    assertTrue(shown instanceof ShowMapFragment);
    // The map fragment gets the picked trip through its "TRIP_ID" argument.
    assertEquals(id, shown.requireArguments().getInt("TRIP_ID"));
  }

}
