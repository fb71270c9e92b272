/*
 * Abstract SQLiteOpenHelper base for the trips and points database. It fixes the table and column
 * names that this package's data sources build into their SQL. It also declares the insert,
 * update, delete, raw query, repair and teardown operations a concrete subclass must supply.
 * PointsDataSource holds the instance from WalkTrackerDatabaseHelper.getInstance through this type
 * and reaches the database only through these methods.
 */
package net.ixteto.walktracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
  static final String TRIPS_TABLE = "trips";

  static final String POINTS_TABLE = "points";

  static final String COLUMN_ID = "_id";
  static final String COLUMN_NAME = "name";
  static final String COLUMN_LATITUDE = "latitude";
  static final String COLUMN_LONGITUDE = "longitude";
  static final String COLUMN_AVG_SPEED = "avg_speed";
  static final String COLUMN_DURATION = "duration";
  static final String COLUMN_CUM_ELEVATION_GAIN = "cum_elevation_gain";
  static final String COLUMN_CUM_ELEVATION_LOSS = "cum_elevation_loss";
  static final String COLUMN_DIFFICULTY = "difficulty";
  static final String COLUMN_DISTANCE = "distance";
  static final String COLUMN_SOURCE_TYPE = "source_type";
  static final String COLUMN_TRIP_ID = "trip_id";
  static final String COLUMN_END_TIME = "end_time";
  static final String COLUMN_TIME_AT_POINT = "time_at_point";
  static final String COLUMN_DISTANCE_AT_POINT = "distance_at_point";
  static final String COLUMN_DISTANCE_FROM_LAST_POINT = "distance_from_last_point";
  static final String COLUMN_ALTITUDE = "altitude";
  static final String COLUMN_POINT_TYPE = "point_type";
  static final String COLUMN_END_LATITUDE = "end_latitide";
  static final String COLUMN_END_LONGITUDE = "end_longitude";
  static final String COLUMN_END_FRIENDLY_NAME = "end_friendly_name";

  /**
   * Package-private, so only helpers in this package can subclass it; the null factory makes
   * SQLite return its default cursor type.
   */
  DatabaseHelper(Context context, String dbName, int version) {
    super(context, dbName, null, version);
  }

  @Override
  public abstract void onCreate(SQLiteDatabase database);

  @Override
  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

  public abstract int delete(String table, String whereClause, String[] whereArgs);

  public abstract long insert(String table, ContentValues values);

  public abstract int update(String table, ContentValues values, String whereClause, String[] whereArgs);

  /**
   * Takes a complete SQL string with no bind arguments, so callers must write any values into the
   * text themselves.
   */
  public abstract Cursor rawQuery(String query);

  public abstract void repair(boolean force);

  public abstract void onDestroy();
}
