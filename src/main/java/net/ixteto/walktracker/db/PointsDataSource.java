/*
 * Stores and reads the GPS points of trips in the points table, and derives the trips themselves
 * by grouping those points by trip id. The singleton must get init before any other call, since
 * the database helper stays null until then. getNewTripId hands out one more than the highest
 * stored id, never below 1001. Altitudes from a webservice are written with ALTITUDE_OFFSET added
 * and are recognised again on read by their size. cleanUp deletes trips with too few points.
 */
package net.ixteto.walktracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.BasicTrip.SourceType;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Point.AltitudeSource;
import net.ixteto.walktracker.domain.Point.PointType;

public class PointsDataSource {
  private static final String TAG = "PointDataSource";
  /**
   * Floor for trip ids: getNewTripId never returns less than this plus one.
   */
  private static final int TRIP_ID_OFFSET = 1000;
  // Added to altitudes from the webservice to mark their source in the database
  private static final double ALTITUDE_OFFSET = 50000.0;

  private static PointsDataSource instance;

  private DatabaseHelper helper;

  // Private constructor to prevent instantiation
  private PointsDataSource() {
    // Empty
  }

  public static synchronized PointsDataSource getInstance() {
    if (instance==null) {
      instance = new PointsDataSource();
    }
    return instance;
  }

  public synchronized void init(final Context context) {
    this.helper = WalkTrackerDatabaseHelper.getInstance(context);
  }

  /**
   * Codes that PointType.valueOf does not recognise, and any type other than imported or
   * automatic, map to INTERNAL_MANUAL.
   */
  private static SourceType pointType2sourceType(final int pointType) {
    SourceType result = SourceType.INTERNAL_MANUAL;
    final PointType pt = PointType.valueOf(pointType);
    if (pt!=null) {
      switch (pt) {
        case IMPORTED:
          result = SourceType.IMPORTED;
          break;
        case INTERNAL_AUTOMATIC:
          result = SourceType.INTERNAL_AUTOMATIC;
          break;
        default:
          result = SourceType.INTERNAL_MANUAL;
      }
    }
    return result;
  }

  private BasicTrip createBasicTrip(final Cursor cursor) {
    // Column indexes follow executeTripsQuery: 0 trip id, 1 time, 2 latitude, 3 longitude, 4 point
    // type.
    return new BasicTrip(
        cursor.getInt(0),
        pointType2sourceType(cursor.getInt(4)), 
        cursor.getDouble(1),
        cursor.getDouble(2),
        cursor.getDouble(3));
  }

  /**
   * Returns an empty list when the query yields no cursor or no rows; the cursor arrives already
   * on its first row.
   */
  public synchronized List<BasicTrip> deriveBasicTripsFromPoints(final boolean descending) {
    final List<BasicTrip> result = new ArrayList<BasicTrip>();
    final Cursor cursor = executeTripsQuery(descending);
    if (cursor!=null) {
      while (!cursor.isAfterLast()) {
        result.add(createBasicTrip(cursor));
        cursor.moveToNext();
      }
      cursor.close();
    }

    return result;
  }

  /**
   * Scans all derived trips for the largest id: no trips gives 1001, and trips 1003 and 1010 give
   * 1011; ids at or below 1000 are ignored.
   */
  public synchronized int getNewTripId() {
    // Get max. TripId from existing points
    int maxTripId = TRIP_ID_OFFSET;
    final List<BasicTrip> basicTrips = deriveBasicTripsFromPoints(false);
    for(final BasicTrip basicTrip:basicTrips) {
      if (basicTrip.getId()>maxTripId) {
        maxTripId = basicTrip.getId();
      }
    }
    // Return maxTripId+1
    return ++maxTripId;
  }

  /**
   * Yields one row per trip id, ordered by time_at_point, ascending unless descending is set; the
   * cursor is moved to its first row before returning.
   */
  private Cursor executeTripsQuery(final boolean descending) {
    final String sql = "SELECT "+DatabaseHelper.COLUMN_TRIP_ID
        +","+DatabaseHelper.COLUMN_TIME_AT_POINT
        +","+DatabaseHelper.COLUMN_LATITUDE
        +","+DatabaseHelper.COLUMN_LONGITUDE
        +","+DatabaseHelper.COLUMN_POINT_TYPE
        +" FROM "+DatabaseHelper.POINTS_TABLE
        +" GROUP BY "+DatabaseHelper.COLUMN_TRIP_ID
        +" ORDER BY "+DatabaseHelper.COLUMN_TIME_AT_POINT+" "+(descending?"DESC":"")
        +";";
    Log.d(TAG, "executeTripsQuery >> sql: "+sql);

    final Cursor cursor = helper.rawQuery(sql);
    if (cursor!=null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  public synchronized List<Point> getPoints(final int tripId) {
    final List<Point> result = new ArrayList<Point>();
    final Cursor cursor = executePointsQuery(tripId);
    if (cursor!=null) {
      while (!cursor.isAfterLast()) {
        Point point = new Point();
        point.setLatitude(cursor.getDouble(0));
        point.setLongitude(cursor.getDouble(1));
        point.setTimeAtPoint(cursor.getDouble(3));
        point.setDistanceFromLastPoint(cursor.getDouble(4));
        point.setDistanceAtPoint(cursor.getDouble(5));
        point.setPointType(PointType.valueOf(cursor.getInt(6)));

        // Check for altitudeSource
        double altitude = cursor.getDouble(2);
        // Stored values of 49500 or more are treated as webservice altitudes: 50120 becomes 120
        // from the webservice, while 350 stays 350 from GPS, so webservice values down to -500
        // decode correctly.
        if (altitude>=(ALTITUDE_OFFSET-500)) {
          point.setAltitude(altitude - ALTITUDE_OFFSET);
          point.setAltitudeSource(AltitudeSource.WEBSERVICE);
        } else {
          point.setAltitude(altitude);
          point.setAltitudeSource(AltitudeSource.GPS);
        }

        // Untimed points are prepended one by one, so they precede all timed points and end up in
        // reverse of their query order.
        if (point.getTimeAtPoint()>0) {
          result.add(point);
        } else {
          // Points without a time go to the start of the list
          result.add(0, point);
        }
        cursor.moveToNext();
      }
      cursor.close();
    }
    return result;
  }

  /**
   * Returns true when at least one point of the trip was removed.
   */
  public synchronized boolean deletePointsOfTrip(final int tripId) {
    final String[] whereArgs = {""+tripId};
    final int res = helper.delete(
        DatabaseHelper.POINTS_TABLE,
        DatabaseHelper.COLUMN_TRIP_ID+"=?",
        whereArgs);
    return res!=0;
  }

  /**
   * The int trip id is written straight into the SQL because rawQuery takes no bind arguments;
   * rows come ordered by time_at_point.
   */
  private Cursor executePointsQuery(final int tripId) {
    final String sql = "SELECT "
        +DatabaseHelper.COLUMN_LATITUDE
        +","+DatabaseHelper.COLUMN_LONGITUDE
        +","+DatabaseHelper.COLUMN_ALTITUDE
        +","+DatabaseHelper.COLUMN_TIME_AT_POINT
        +","+DatabaseHelper.COLUMN_DISTANCE_FROM_LAST_POINT
        +","+DatabaseHelper.COLUMN_DISTANCE_AT_POINT
        +","+DatabaseHelper.COLUMN_POINT_TYPE
        +" FROM "+DatabaseHelper.POINTS_TABLE
        +" WHERE "+DatabaseHelper.COLUMN_TRIP_ID+"="+tripId
        +" ORDER BY "+DatabaseHelper.COLUMN_TIME_AT_POINT
        +";";
    Log.d(TAG, "executePointsQuery >> sql: "+sql);

    final Cursor cursor = helper.rawQuery(sql);
    if (cursor!=null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Counts the points of each trip, deletes every trip with fewer than 20 points and returns the
   * ids actually deleted. A trip with 12 points is removed, while one with 20 stays. A failed
   * delete is logged and left out of the result.
   */
  public synchronized List<Integer> cleanUp() {
    final List<Integer> result = new ArrayList<Integer>();
    final String sql = "SELECT a."+DatabaseHelper.COLUMN_TRIP_ID+","+"point_count"
        +" FROM "+DatabaseHelper.POINTS_TABLE+" a JOIN ("
        +"  SELECT c."+DatabaseHelper.COLUMN_TRIP_ID+",COUNT(*) point_count FROM "+DatabaseHelper.POINTS_TABLE+" c "
        +" GROUP BY c."+DatabaseHelper.COLUMN_TRIP_ID
        +") b ON a."+DatabaseHelper.COLUMN_TRIP_ID+" = b."+DatabaseHelper.COLUMN_TRIP_ID+" GROUP BY a."+DatabaseHelper.COLUMN_TRIP_ID;
    Log.d(TAG, "cleanUp - sql: "+sql);

    final Cursor cursor = helper.rawQuery(sql);
    if (cursor!=null) {
      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          int tripId = cursor.getInt(0);
          int numberOfPoints = cursor.getInt(1);
          Log.v(TAG, "cleanUp - tripId: "+tripId+", numberOfPoints: "+numberOfPoints);
          if (numberOfPoints<20) {
            Log.i(TAG, "cleanUp - Deleting trip: "+tripId);
            // deletePointsOfTrip is synchronized on the same object, which this thread already
            // holds, so the nested call does not block.
            if (deletePointsOfTrip(tripId)) {
              result.add(tripId);
            } else {
              Log.w(TAG, "cleanUp - Failed to delete trip: "+tripId);
            }
          }
          cursor.moveToNext();
        }
      }
      cursor.close();
    }
    return result;
  }

  /**
   * Writes only trip id, point type, position, time and altitude; the distance columns are not set
   * here.
   */
  public boolean addNewPoint(final Point point, final int tripId, final PointType pointType) {
    final ContentValues values = new ContentValues();
    values.put(DatabaseHelper.COLUMN_TRIP_ID, tripId);

    values.put(DatabaseHelper.COLUMN_POINT_TYPE, pointType.value);
    values.put(DatabaseHelper.COLUMN_LATITUDE, point.getLatitude());
    values.put(DatabaseHelper.COLUMN_LONGITUDE, point.getLongitude());
    values.put(DatabaseHelper.COLUMN_TIME_AT_POINT, point.getTimeAtPoint());
    values.put(DatabaseHelper.COLUMN_ALTITUDE, calculateAltitudeToStoreInDb(point.getAltitudeSource(),point.getAltitude()));

    return helper.insert(DatabaseHelper.POINTS_TABLE, values)!=0;
  }

  private double calculateAltitudeToStoreInDb(AltitudeSource altitudeSource, double altitude) {
    // A webservice altitude of 120 is stored as 50120, while a GPS altitude of 120 is stored as
    // 120.
    return altitudeSource.equals(AltitudeSource.WEBSERVICE) ? (altitude+ALTITUDE_OFFSET) : altitude;
  }

  /**
   * Identifies the point by trip id and exact time_at_point and re-encodes the altitude for its
   * source; returns true if any row changed.
   */
  public synchronized boolean updateAltitudeOfPoint(final int tripId, final double timeAtPoint, final AltitudeSource altitudeSource, final double altitude) {
    final ContentValues values = new ContentValues();
    values.put(DatabaseHelper.COLUMN_ALTITUDE, calculateAltitudeToStoreInDb(altitudeSource,altitude));
    final String[] whereArgs = {""+tripId,""+timeAtPoint};
    final int result = helper.update(
        DatabaseHelper.POINTS_TABLE,
        values,
        DatabaseHelper.COLUMN_TRIP_ID+"=? AND "+DatabaseHelper.COLUMN_TIME_AT_POINT+"=?",
        whereArgs);
    return result!=0;
  }
}
