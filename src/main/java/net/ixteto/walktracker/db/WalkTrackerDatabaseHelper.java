/*
 * Opens and keeps a single SQLite connection to the walk-tracker database, creates the points and
 * trips tables, and offers insert, update, delete and raw-query calls that catch SQL errors.
 * getInstance creates one shared helper bound to the application context. The connection is opened
 * on the first data call and reused afterwards. On failure, insert returns -1, update and delete
 * return 0, and rawQuery returns null, so callers test the return value instead of catching
 * exceptions.
 */
package net.ixteto.walktracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WalkTrackerDatabaseHelper extends DatabaseHelper
{
    private static final String TAG = "WTDatabaseHelper";
    private static final String DATABASE_NAME = "walktracker_points.db"; // Database name

    // Database version
    private static final int DATABASE_VERSION = 2022081302;

    /**
     * Point rows get their _id from AUTOINCREMENT, and trip_id records the trip each point belongs
     * to.
     */
    private static final String CREATE_TABLE_POINTS = "CREATE TABLE IF NOT EXISTS points (_id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id INTEGER,latitude DOUBLE,longitude DOUBLE,altitude DOUBLE,time_at_point INTEGER,distance_from_last_point DOUBLE,distance_at_point DOUBLE,point_type INTEGER);";
    /**
     * The trips _id is a plain INTEGER PRIMARY KEY, so callers such as TripsDataSource choose it
     * themselves; the column names here must match the SQL in TripsDataSource.
     */
    private static final String CREATE_TABLE_TRIPS = "CREATE TABLE IF NOT EXISTS trips (_id INTEGER PRIMARY KEY, source_type INTEGER,name TEXT,duration DOUBLE,end_time INTEGER,end_latitide DOUBLE,end_longitude DOUBLE,end_friendly_name TEXT,distance FLOAT,avg_speed DOUBLE,cum_elevation_gain DOUBLE,cum_elevation_loss DOUBLE,difficulty DOUBLE);";

    /**
     * Cached connection, filled by openDatabase and cleared by onDestroy.
     */
    private SQLiteDatabase sqliteDatabase = null;

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile WalkTrackerDatabaseHelper INSTANCE;

    // Only available for singleton
    private WalkTrackerDatabaseHelper(Context ctx)
    {
        // Using the application context avoids holding on to a short-lived Activity for the life
        // of the singleton.
        super(ctx.getApplicationContext(), DATABASE_NAME, DATABASE_VERSION);
        sqliteDatabase = null;
    }

    public static WalkTrackerDatabaseHelper getInstance(Context ctx)
    {
        if (INSTANCE == null)
        {
            synchronized (WalkTrackerDatabaseHelper.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new WalkTrackerDatabaseHelper(ctx.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Drops the cached connection and the singleton, so the next getInstance call builds a new
     * helper.
     */
    @Override
    public synchronized void onDestroy()
    {
        sqliteDatabase = null;
        INSTANCE = null;
    }

    @Override
    public void repair(boolean drop)
    {
        Log.e(TAG, "Method 'repair' is not implemented");
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        Log.d(TAG, "onCreate");

        // Create tables
        database.execSQL(CREATE_TABLE_POINTS);
        database.execSQL(CREATE_TABLE_TRIPS);
    }

    // Method is called during an upgrade of the database, e.g. if you increase
    // the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.w(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ".");

        // Only the trips table is dropped. points is created with IF NOT EXISTS, so its rows
        // survive an upgrade while every trip row is lost.
        database.execSQL("DROP TABLE IF EXISTS trips");
        onCreate(database);
    }

    //Make sure the database is open
    private synchronized void openDatabase() throws SQLException
    {
        // Opens the connection on first use only; every later call reuses it.
        if (sqliteDatabase == null)
        {
            sqliteDatabase = getWritableDatabase();
        }
    }

    @Override
    public synchronized long insert(String table, ContentValues values)
    {
        long id = -1;

        openDatabase();

        try
        {
            // insertOrThrow raises SQLException for problems such as a duplicate _id; the catch
            // turns that into the -1 return.
            id = sqliteDatabase.insertOrThrow(table, null, values);
        }
        catch (SQLException exc)
        {
            //Possible causes: id already exists, table not found, corrupt database
            Log.e(TAG, "insert - table: " + table, exc);
        }

        return id;
    }

    @Override
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        int count = 0;

        openDatabase();

        try
        {
            count = sqliteDatabase.update(table, values, whereClause, whereArgs);
        }
        catch (SQLException exc)
        {
            Log.e(TAG, "update - table: " + table + " try to repair", exc);
            repair(true);
        }

        return count;
    }

    @Override
    public synchronized int delete(String table, String whereClause, String[] whereArgs)
    {
        int count = 0;

        openDatabase();

        try
        {
            count = sqliteDatabase.delete(table, whereClause, whereArgs);
        }
        catch (SQLException exc)
        {
            Log.e(TAG, "delete - table: " + table + ", whereClause: " + whereClause + " try to repair", exc);
            repair(true);
        }

        return count;
    }

    @Override
    public synchronized Cursor rawQuery(String sql)
    {
        Cursor cursor = null;

        openDatabase();

        try
        {
            // Any SQLException leaves the cursor null, which TripsDataSource checks before
            // reading.
            cursor = sqliteDatabase.rawQuery(sql, null);
        }
        catch (SQLException exc)
        {
            Log.e(TAG, "rawQuery - sql: " + sql + " try to repair", exc);
            repair(true);
        }

        return cursor;
    }
}
