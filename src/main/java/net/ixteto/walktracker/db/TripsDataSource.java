/*
 * Reads, writes and deletes rows of the trips table through the shared WalkTrackerDatabaseHelper,
 * turning each row into a Trip. Every read goes through executeTripsQuery, which builds the SQL,
 * runs it and moves the cursor to its first row; createTrip then maps a row by column position.
 * init must run once before any other call, because it is what sets the helper. The public methods
 * are synchronized on the single instance, so calls from different threads run one at a time, and
 * one method may call another on the same instance.
 */
package net.ixteto.walktracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Trip;

public class TripsDataSource
{
    private static final String TAG = "TripsDataSource";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static TripsDataSource instance = null;
    /**
     * Stays null until init runs, so any query or delete before init throws a
     * NullPointerException.
     */
    private DatabaseHelper helper;

    private TripsDataSource()
    {
        // Only available for singleton
    }

    public static synchronized TripsDataSource getInstance()
    {
        if (instance == null)
        {
            instance = new TripsDataSource();
        }

        return instance;
    }

    /**
     * Calling init again replaces the helper with whatever WalkTrackerDatabaseHelper.getInstance
     * returns at that moment.
     */
    public synchronized void init(Context context)
    {
        helper = WalkTrackerDatabaseHelper.getInstance(context);
    }

    /**
     * Builds one SELECT from three switches. For example, idsOnly=false, completeOnly=true and
     * onlyTripId=5 give "SELECT <all 13 columns> FROM trips WHERE _id=5 AND end_friendly_name!=''
     * ORDER BY _id DESC;". The value -1 for onlyTripId means no id filter.
     */
    private Cursor executeTripsQuery(boolean idsOnly, boolean completeOnly, int onlyTripId)
    {
        Cursor cursor = null;

        String columnList = idsOnly ? "_id" :
                "_id,source_type,name,duration,end_time,end_latitide,end_longitude,end_friendly_name,distance,avg_speed,cum_elevation_gain,cum_elevation_loss,difficulty";

        String whereClause = "";
        if (onlyTripId != -1)
            whereClause = "_id=" + onlyTripId;
        if (completeOnly)
        {
            // The AND is added only when an id condition already exists, so the completeness
            // filter alone still gives a valid WHERE clause.
            if (!whereClause.isEmpty())
                whereClause += " AND ";
            // A trip counts as complete when its end name is non-empty; under SQL rules a NULL
            // name also fails this test.
            whereClause += "end_friendly_name!=''";
        }

        String sql = "SELECT " + columnList + " FROM trips" +
                (whereClause.isEmpty() ? "" : " WHERE " + whereClause) +
                " ORDER BY _id DESC;";

        Log.d(TAG, "executeTripsQuery - sql: " + sql);

        // The helper returns null when the query throws, and each caller checks for that.
        cursor = helper.rawQuery(sql);

        if (cursor != null)
        {
            // Puts the cursor on the first row so the callers' isAfterLast loops can start
            // reading; on an empty result isAfterLast is already true and the loops read nothing.
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Column indexes follow the full column list in executeTripsQuery: 4, 5 and 6 are end_time,
     * end latitude and end longitude, which go to the constructor. Reordering that list breaks
     * this mapping.
     */
    private Trip createTrip(Cursor cursor)
    {
        // Note: corresponding to list of columns above
        Trip trip = new Trip(
                cursor.getInt(0),
                BasicTrip.SourceType.valueOf(cursor.getInt(1)),
                cursor.getDouble(4),
                cursor.getDouble(5),
                cursor.getDouble(6));
        trip.setTripName(cursor.getString(2));
        trip.setDurationInMillisec(cursor.getDouble(3));
        trip.setEndPointFriendlyName(cursor.getString(7));
        trip.setDistanceInKilometers(cursor.getFloat(8));
        trip.setAverageSpeedinKilometersPerHour(cursor.getDouble(9));
        trip.setCumulativeElevationGainInMeters(cursor.getDouble(10));
        trip.setCumulativeElevationLossInMeters(cursor.getDouble(11));
        trip.setDifficulty(cursor.getDouble(12));

        return trip;
    }

    /**
     * Returns null when no row has this id. The loop would keep the last row, but _id is the
     * primary key, so at most one row matches.
     */
    public synchronized Trip getTrip(int tripId)
    {
        Trip trip = null;

        Cursor cursor = this.executeTripsQuery(
                false,
                false,
                tripId);

        if (cursor != null)
        {
            while (!cursor.isAfterLast())
            {
                trip = createTrip(cursor);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return trip;
    }

    /**
     * Trips come back newest id first, because of the ORDER BY _id DESC.
     */
    public synchronized List<Trip> getTrips()
    {
        List<Trip> trips = new ArrayList<>();

        Cursor cursor = this.executeTripsQuery(
                false,
                false,
                -1);

        if (cursor != null)
        {
            while (!cursor.isAfterLast())
            {
                trips.add(createTrip(cursor));
                cursor.moveToNext();
            }

            cursor.close();
        }

        return trips;
    }

    public synchronized List<Trip> getTripsRecordedByApp()
    {
        List<Trip> trips = new ArrayList<>();

        // getTrips runs on the same instance, so the lock this method already holds is simply
        // taken again.
        getTrips().forEach(trip -> {
            // Only manually and automatic added trips that are recorded by the app
            if (BasicTrip.SourceType.INTERNAL_MANUAL.equals(trip.getSourceType()) || BasicTrip.SourceType.INTERNAL_AUTOMATIC.equals(trip.getSourceType()))
            {
                // Do sanity checks
                if (trip.getEndPointTime() < 0)
                {
                    Log.w(TAG, "getTripsRecordedByApp - Invalid trip (endPointTime<0) - " + trip);

                    // Returning from the lambda skips only this trip, like continue in a loop.
                    return;
                }

                trips.add(trip);
            }
        });

        return trips;
    }

    /*
         SELECT _id FROM trips WHERE end_friendly_name!='' order by _id DESC;
      */
    public synchronized List<Integer> getTripIdsOfCompleteTrips()
    {
        List<Integer> idsOfCompleteTrips = new ArrayList<>();

        Cursor cursor = this.executeTripsQuery(
                true,
                true,
                -1);

        if (cursor != null)
        {
            while (!cursor.isAfterLast())
            {
                // Index 0 is _id, the only column selected when idsOnly is true.
                idsOfCompleteTrips.add(cursor.getInt(0));
                cursor.moveToNext();
            }

            cursor.close();
        }

        return idsOfCompleteTrips;
    }

    /**
     * Counts only the ids that removed a row. A null list gives 0, and a repeated id is counted
     * once because its second delete finds no row.
     */
    public synchronized int deleteTrips(List<Integer> tripIds)
    {
        int count = 0;

        if (tripIds != null)
        {
            for(int id : tripIds)
            {
                if (deleteTrip(id))
                {
                    count++;
                }
            }
        }

        return count;
    }

    public synchronized boolean deleteTrip(int tripId)
    {
        // The id is passed as a bound argument for the ? placeholder, not joined into the SQL
        // text.
        String[] wArgs = {tripId + ""};
        int count = helper.delete(
                "trips",
                "_id=?",
                wArgs
        );

        if (count != 0)
            return true;
        else
            return false;
    }

    /**
     * An update is done as a delete of any row with this id followed by a fresh insert. If the
     * insert then fails, the method returns false and the old row is already gone.
     */
    public synchronized boolean addOrUpdateTrip(Trip trip)
    {
        ContentValues values = new ContentValues();
        values.put("_id", trip.getId());
        values.put("source_type", trip.getSourceType().value);
        values.put("name", trip.getTripName());
        values.put("duration", trip.getDurationInMillisec());
        values.put("end_time", trip.getEndPointTime());
        // The column name is spelled end_latitide to match the table definition.
        values.put("end_latitide", trip.getEndPointLatitude());
        values.put("end_longitude", trip.getEndPointLongitude());
        values.put("end_friendly_name", trip.getEndPointFriendlyName());
        values.put("distance", trip.getDistanceInKilometers());
        values.put("avg_speed", trip.getAverageSpeedinKilometersPerHour());
        values.put("cum_elevation_gain", trip.getCumulativeElevationGainInMeters());
        values.put("cum_elevation_loss", trip.getCumulativeElevationLossInMeters());
        values.put("difficulty", trip.getDifficulty());

        // Check if record already exists
        boolean deleted = deleteTrip(trip.getId());
        if (deleted)
        {
            Log.i(TAG, "addOrUpdateTrip - Existing Trip: update (" + trip.getId() + ").");
        }

        long insertId = helper.insert("trips", values);

        // Insert reports failure with -1
        if (insertId != -1)
            return true;
        else
            return false;
    }
}
