/*
 * Shows a month calendar and answers each picked day. The day is converted to a local Julian day,
 * and every provider event whose start and end days span it is read. No match shows a toast, while
 * one or more matches open a selection dialog. The dialog calls back onTripSelected, which turns
 * the event title into a trip id, loads that trip and passes it to the listener, if one is set.
 */
package net.ixteto.walktracker.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tyczj.extendedcalendarview.CalendarProvider;
import com.tyczj.extendedcalendarview.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.listeners.TripClickListener;

/**
 * Month calendar of the trips. A picked day offers its trips, read from the calendar provider that
 * FillCalendarTask fills, and the chosen one goes to the listener.
 */
public class CalendarFragment extends Fragment implements SelectTripDialogFrag.SelectTripDialogListener {
    private static final String TAG = "CalendarFragment";

    /**
     * While null, picking a trip in the dialog does nothing.
     */
    private TripClickListener listener = null;

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public CalendarFragment(){}

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    public void setListener(final TripClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        final CalendarView calendarView = view.findViewById(R.id.calendarView);
        // The listener's month is zero-based, the same as Calendar.set below, so it is passed on
        // unchanged.
        calendarView.setOnDateChangeListener((v, year, month, dayOfMonth) -> showTripsOfDay(year, month, dayOfMonth));
        return view;
    }

    private void showTripsOfDay(int year, int month, int dayOfMonth) {
        // The day is counted as FillCalendarTask counts it: the local date's Julian day.
        final Calendar cal = Calendar.getInstance();
        // Noon sits well inside the chosen local day, so adding the zone offset in getJulianDay
        // still lands on that date even on a daylight-saving change.
        cal.set(year, month, dayOfMonth, 12, 0, 0);
        final long millis = cal.getTimeInMillis();
        // getJulianDay wants the offset in seconds, while getOffset gives milliseconds for that
        // instant, daylight saving included; +7200000 ms becomes 7200 s.
        final String julianDay = String.valueOf(Time.getJulianDay(millis, TimeUnit.MILLISECONDS.toSeconds(TimeZone.getDefault().getOffset(millis))));

        final ArrayList<Event> events = new ArrayList<>();
        // Matches events whose start day is at or before the picked day and whose end day is at or
        // after it, so multi-day events count too. They are ordered by start time, and the cursor
        // is closed when the block ends.
        try (Cursor cursor = requireContext().getContentResolver().query(CalendarProvider.CONTENT_URI,
                new String[]{CalendarProvider.EVENT, CalendarProvider.DESCRIPTION},
                CalendarProvider.START_DAY + " <= ? AND " + CalendarProvider.END_DAY + " >= ?",
                new String[]{julianDay, julianDay}, CalendarProvider.START)) {
            // The null check covers a query that returns no cursor; the list then stays empty.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is the event title and column 1 the description, in the projection's
                // order.
                events.add(new Event(cursor.getString(0), cursor.getString(1)));
            }
        }
        Log.v(TAG, "showTripsOfDay - " + events.size() + " events on day " + julianDay);

        if (events.isEmpty()) {
            Toast.makeText(getContext(), R.string.message_no_trips_on_day, Toast.LENGTH_SHORT).show();
        } else {
            final SelectTripDialogFrag dialog = new SelectTripDialogFrag();
            dialog.init(this, events);
            // The child fragment manager ties the dialog to this fragment's lifecycle.
            dialog.show(getChildFragmentManager(), TAG);
        }
    }

    @Override
    public void onTripSelected(Event selectedTrip) {
        // FillCalendarTask stores the trip id in the event column.
        if (listener != null) {
            // The title must parse as an integer, or parseInt throws NumberFormatException.
            listener.onTripClick(TripsDataSource.getInstance().getTrip(Integer.parseInt(selectedTrip.getTitle())));
        }
    }
}
