/*
 * Rebuilds the calendar provider's events from a list of trips on a background thread. All
 * existing events are deleted, then one event per trip is inserted, running from the trip's start
 * to its end, with Julian day numbers in the device's default time zone. The listener receives the
 * result on the main thread.
 */
package net.ixteto.walktracker.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.tyczj.extendedcalendarview.CalendarProvider;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.ixteto.walktracker.domain.Trip;

public class FillCalendarTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FillCalendarTask";
    private final FillCalendarProviderListener listener;
    private final List<Trip> trips;
    private final ContentResolver contentResolver;

    public FillCalendarTask(ContentResolver aContentResolver, FillCalendarProviderListener aListener, List<Trip> aTrips) {
        contentResolver = aContentResolver;
        listener = aListener;
        trips = aTrips;
    }

    private boolean fillCalendarProvider() {
        if ((trips != null) && (contentResolver != null)) {
            TimeZone TZ = TimeZone.getDefault();

            Calendar cal = Calendar.getInstance();

            // Remove existing events from calendar (prevent duplicates)
            int lostEvents = contentResolver.delete(CalendarProvider.CONTENT_URI, null, null);

            Log.v(TAG, "fillCalendar - deleted: " + lostEvents + " events from calendar.");

            for (Trip t : trips) {
                ContentValues values = new ContentValues();
                values.put("color", 2);
                values.put("description", t.getDateTime());
                values.put("location", t.getEndPointFriendlyName());
                // The event column holds the trip id, which links each calendar event back to its
                // trip.
                values.put("event", t.getId());

                // The event starts when the trip started: its end less its duration.
                cal.setTimeInMillis(t.getEndPointTime() - (long) t.getDurationInMillisec());
                // For example, a trip ending at 10:00 with a duration of 2 hours starts at 08:00.
                // The offset is taken at that instant, so daylight saving time is applied, and
                // start_day differs from end_day when a trip crosses midnight.
                int julianDay = Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(TZ.getOffset(cal.getTimeInMillis())));

                values.put("start", cal.getTimeInMillis());
                values.put("start_day", julianDay);

                //SET the time to the end time
                cal.setTimeInMillis(t.getEndPointTime());

                julianDay = Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(TZ.getOffset(cal.getTimeInMillis())));
                values.put("end", cal.getTimeInMillis());
                values.put("end_day", julianDay);

                contentResolver.insert(CalendarProvider.CONTENT_URI, values);
            }
        }

        // Returns true even when trips or the resolver is null and nothing was written.
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Log.i(TAG, "start");

        return fillCalendarProvider();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.i(TAG, "done");

        if (listener != null) {
            listener.onCalendarProviderFilled(result);
        }
    }

    public interface FillCalendarProviderListener {
        void onCalendarProviderFilled(Boolean result);
    }
}
