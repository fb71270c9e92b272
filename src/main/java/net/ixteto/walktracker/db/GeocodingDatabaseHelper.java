/*
 * Owns the separate geocoding cache database, a single addresses table keyed by the latitude and
 * longitude pair, and exposes it as a process-wide singleton. The writable database is opened
 * lazily on the first insert, update, delete or query and reused afterwards. Each of those methods
 * is synchronized, logs any SQLException and returns -1, 0 or null instead of throwing. onDestroy
 * drops the cached handle and the singleton, so the next getInstance builds a fresh helper.
 */
package net.ixteto.walktracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GeocodingDatabaseHelper extends SQLiteOpenHelper {
  protected static final String COLUMN_LATITUDE = "latitude";
  protected static final String COLUMN_LONGITUDE = "longitude";
  protected static final String COLUMN_CITY = "city";
  protected static final String COLUMN_COUNTRY = "country";
  protected static final String COLUMN_TIMESTAMP = "timestamp";

  protected static final String ADDRESSES_TABLE = "addresses";

  private static final String DATABASE_NAME = "walktracker_geocoding.db";
  /**
   * Any change to this value makes SQLiteOpenHelper call onUpgrade, which discards every cached
   * address.
   */
  private static final int DATABASE_VERSION = 2014092607;
  private static final String TAG = "GeocodingDatabaseHelper";

  /**
   * Volatile so the unsynchronized first check in getInstance sees a fully constructed helper.
   */
  private static volatile GeocodingDatabaseHelper INSTANCE;  

  private static final String CREATE_TABLE_GEOCODING = 
      "CREATE TABLE "+ADDRESSES_TABLE+" ("+
          COLUMN_LATITUDE+" TEXT,"+
          COLUMN_LONGITUDE+" TEXT,"+
          COLUMN_CITY+" TEXT,"+
          COLUMN_COUNTRY+" TEXT,"+
          COLUMN_TIMESTAMP+" INTEGER,"+
          "PRIMARY KEY ("+COLUMN_LATITUDE+", "+COLUMN_LONGITUDE+")"+");"; 
  
  private SQLiteDatabase sqliteDatabase = null;

  private GeocodingDatabaseHelper(final Context context) {
    // Holds the application context rather than the caller's, so the long-lived singleton does not
    // keep an Activity alive.
    super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
  }

  public static GeocodingDatabaseHelper getInstance(final Context context) {
    // Double check locking pattern
    if (INSTANCE==null) {
      synchronized (GeocodingDatabaseHelper.class) {
        if (INSTANCE==null) {
          INSTANCE = new GeocodingDatabaseHelper(context.getApplicationContext());
        }
      }
    }
    return INSTANCE;
  }

  @Override
  public void onCreate(final SQLiteDatabase database) {
    Log.d(TAG, "onCreate");
    database.execSQL(CREATE_TABLE_GEOCODING);
  }

  public void onDestroy() {
    sqliteDatabase = null; 
    INSTANCE = null;
  }

  @Override
  public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) { 
    Log.w(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data.");
    // Drops the table before recreating it so that the CREATE TABLE in onCreate does not fail on
    // an existing table.
    database.execSQL("DROP TABLE IF EXISTS "+ADDRESSES_TABLE);
    onCreate(database);
  }

  /**
   * Called outside each method's try block, so a failure to open the database reaches the caller
   * instead of being logged.
   */
  private synchronized void openDatabase() throws SQLException {
    if (sqliteDatabase==null) {
      sqliteDatabase = getWritableDatabase();
    }
  }

  public synchronized long insert(final String table, final ContentValues values) {
    long result = -1;
    openDatabase();
    try {
      // insertOrThrow turns a duplicate coordinate pair into an SQLException, which is caught here
      // and yields -1.
      result = sqliteDatabase.insertOrThrow(table, null, values);
    } catch (final SQLException e) {
      Log.e(TAG, "insert - table: "+table, e);
    }
    return result;
  }

  public synchronized int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
    int result = 0;
    openDatabase();
    try {
      result = sqliteDatabase.update(table, values, whereClause, whereArgs);
    } catch (final SQLException e) {
      Log.e(TAG, "update - table: "+table, e);
    }
    return result;
  }

  public synchronized int delete(final String table, final String whereClause, final String[] whereArgs) {
    int result = 0;
    openDatabase();
    try {
      result = sqliteDatabase.delete(table, whereClause, whereArgs);
    } catch (final SQLException e) {
      Log.e(TAG, "delete - table: "+table+", whereClause: "+whereClause, e);
    }
    return result;
  }

  public synchronized Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
    Cursor result = null;
    openDatabase();
    try {
      // On failure the result stays null; callers must check for null before using the cursor, and
      // they are responsible for closing it.
      result = sqliteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    } catch (final SQLException e) {
      Log.e(TAG, "query - table: "+table, e);
    }
    return result;
  }
}
