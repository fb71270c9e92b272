// Stand-in for ExtendedCalendarView's event provider: a ContentProvider that stores, deletes and
// queries calendar events in its own SQLite database.
package com.tyczj.extendedcalendarview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps calendar events in a single SQLite table, events, which is created when the database is
 * first opened. Query, insert, update and delete ignore their Uri and pass the selection straight
 * to that table. Insert answers CONTENT_URI with the new row id appended.
 */
public class CalendarProvider extends ContentProvider {
    /** Must match the authority the manifest declares for this provider. */
    public static final String AUTHORITY = "net.ixteto.walktracker.calendarprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");

    public static final String ID = "_id";
    public static final String COLOR = "color";
    public static final String EVENT = "event";
    public static final String DESCRIPTION = "description";
    public static final String LOCATION = "location";
    public static final String START = "start";
    public static final String END = "end";
    public static final String START_DAY = "start_day";
    public static final String END_DAY = "end_day";

    private static final String TABLE = "events";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLOR + " INTEGER, " + EVENT + " TEXT, " + DESCRIPTION + " TEXT, " + LOCATION + " TEXT, "
                        + START + " INTEGER, " + END + " INTEGER, " + START_DAY + " INTEGER, " + END_DAY + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(CONTENT_URI, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
