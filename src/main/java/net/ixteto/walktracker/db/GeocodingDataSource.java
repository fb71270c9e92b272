/*
 * Caches reverse-geocoded city and country names, keyed by exact latitude and longitude, in the
 * geocoding database. addAddress replaces an existing entry by deleting it before inserting,
 * because the table's primary key on the coordinate pair would reject a second row. getAddress
 * reads a single row back into a GeocodingAddress. All work goes through the shared
 * GeocodingDatabaseHelper singleton, and the public methods are synchronized on this object so the
 * check, delete and insert run as one step per instance.
 */
package net.ixteto.walktracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

public class GeocodingDataSource {
  private static final String TAG = "GeocodingDataSource";
  private GeocodingDatabaseHelper helper;
  
  public GeocodingDataSource(final Context context) {
    this.helper = GeocodingDatabaseHelper.getInstance(context);
  }

  /**
   * Clears the shared helper singleton and drops this object's reference, so no other method of
   * this instance may be called afterwards.
   */
  public void onDestroy() {
    helper.onDestroy();
    helper = null;
  }

  public synchronized boolean addAddress(final GeocodingAddress address) {
    // Check for existing address
    if (getAddress(address.getLatitude(), address.getLongitude())!=null) {
      // Remove existing address
      if (!deleteAddress(address.getLatitude(), address.getLongitude())) {
        Log.e(TAG, "addAddress - Failed to delete: "+address);
      }
    }
    // Add new address
    final ContentValues values = new ContentValues();
    // Coordinates are stored as text from the double's string form, matching String.valueOf in the
    // lookup; only an identical value matches, so 41.3851 and 41.38510001 are separate entries.
    values.put(GeocodingDatabaseHelper.COLUMN_LATITUDE, ""+address.getLatitude());
    values.put(GeocodingDatabaseHelper.COLUMN_LONGITUDE, ""+address.getLongitude());
    values.put(GeocodingDatabaseHelper.COLUMN_CITY, address.getCity());
    values.put(GeocodingDatabaseHelper.COLUMN_COUNTRY, address.getCountry());
    // Records when the entry was written, in epoch milliseconds.
    values.put(GeocodingDatabaseHelper.COLUMN_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
    return helper.insert(GeocodingDatabaseHelper.ADDRESSES_TABLE, values)!=-1;
  }

  public synchronized GeocodingAddress getAddress(final double latitude, final double longitude) {
    GeocodingAddress address = null;

    final Cursor cursor = executeAddressQuery(latitude, longitude);
    if (cursor!=null) {
      // Reads only the first matching row; the primary key allows at most one.
      if (!cursor.isAfterLast()) {
        address = new GeocodingAddress();
        address.setLatitude(cursor.getDouble(0));
        address.setLongitude(cursor.getDouble(1));
        address.setCity(cursor.getString(2));
        address.setCountry(cursor.getString(3));
        address.setTimestamp(cursor.getLong(4));
      }
      cursor.close();  
    }
    
    return address;
  }

  private synchronized Cursor executeAddressQuery(final double latitude, final double longitude) {
    Log.d(TAG, "executeAddressQuery - latitude: "+latitude+", longitude: "+longitude);
    final Cursor cursor = helper.query(
        GeocodingDatabaseHelper.ADDRESSES_TABLE,
        new String[] {GeocodingDatabaseHelper.COLUMN_LATITUDE,GeocodingDatabaseHelper.COLUMN_LONGITUDE,GeocodingDatabaseHelper.COLUMN_CITY,GeocodingDatabaseHelper.COLUMN_COUNTRY,GeocodingDatabaseHelper.COLUMN_TIMESTAMP},
        GeocodingDatabaseHelper.COLUMN_LATITUDE+"=? AND "+GeocodingDatabaseHelper.COLUMN_LONGITUDE+"=?",
        new String[] {String.valueOf(latitude),String.valueOf(longitude)},
        null, null, null);
    if (cursor!=null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  private synchronized boolean deleteAddress(final double latitude, final double longitude) {
    final String[] whereArgs = {String.valueOf(latitude),String.valueOf(longitude)};
    final int res = helper.delete(
        GeocodingDatabaseHelper.ADDRESSES_TABLE,
        GeocodingDatabaseHelper.COLUMN_LATITUDE+"=? AND "+GeocodingDatabaseHelper.COLUMN_LONGITUDE+"=?",
        whereArgs);
    return res!=0;
  }
}
