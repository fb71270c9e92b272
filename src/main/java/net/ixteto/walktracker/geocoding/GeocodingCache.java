package net.ixteto.walktracker.geocoding;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.db.GeocodingAddress;
import net.ixteto.walktracker.db.GeocodingDataSource;

/**
 * Cache for GeoCoding requests. Only does a remote request when information in database is older than MAX_AGE.
 */
public class GeocodingCache {

	private static final String TAG = "GeocodingCache";

	// Maximum age of information in database (1.000 msec/sec, 60 sec/min, 60 min/hour, 24 hour/day, 7 days/week = 604.800.000 msec = 7 days)
	private static final int MAX_AGE = 1000 * 60 * 60 * 24 * 7;

	private Context context;
	private GeocodingDataSource geocodingDataSource;
	private GeoCoder geoCoder;

	public GeocodingCache(Context context) {
		// The application context outlives any Activity, so holding it here does not keep a screen
		// alive.
		this.context = context.getApplicationContext();
		this.geocodingDataSource = new GeocodingDataSource(context);
		this.geoCoder = new GeoCoderNominatim(context);
	}

	/**
	 * Close database
	 */
	public void onDestroy() {
		// Fields are nulled afterwards, so retrieveAddress must not be called again after this.
		geocodingDataSource.onDestroy();

		geocodingDataSource = null;
		geoCoder = null;
		context = null;
	}

	/**
	 * Retrieve an address from cache or actual request.
	 *
	 * @param latitude latitude of the location
	 * @param longitude longitude of the location
	 * @return the result of a new request, or else an existing address from a previous request
	 */
	public GeocodingAddress retrieveAddress(double latitude, double longitude) {
		Log.d(TAG, "retrieveAddress - latitude: "+latitude+", longitude: "+longitude);

		// Read first so the cached entry can still be returned when no remote request is allowed
		// or the request fails.
		GeocodingAddress geocodingAddress = geocodingDataSource.getAddress(latitude, longitude);

		// Only do new request when feature is enabled in preferences and a network connection exists.
		// Also, only do a new request when information is older then MAX_AGE
		if (
				SettingsUtils.parseFromPreferencesUseThirdPartyGeocoding(context) &&
				Utils.haveNetworkConnection(context, true) &&
						(
								geocodingAddress == null ||
										Calendar.getInstance().getTimeInMillis() - geocodingAddress.getTimestamp() > MAX_AGE
						)
		) {
			Log.i(TAG, "retrieveAddress - Do a remote request for location: (latitude: " + latitude + ", longitude: " + longitude + ")");

			// Do the request
			GeocodingAddress newGeocodingAddress = geoCoder.retrieveAddressFromLocation(latitude, longitude);

			// Store in database
			if ( (newGeocodingAddress!=null) && !geocodingDataSource.addAddress(newGeocodingAddress) ) {
				Log.w(TAG, "retrieveAddress - Failed to add address to database.");
			}

			// A failed remote lookup keeps the older cached address, even if it is past MAX_AGE,
			// instead of discarding it.
			if (newGeocodingAddress!=null) {
				geocodingAddress = newGeocodingAddress;
			}
		}

		// Null only when nothing is cached and no new address could be obtained.
		return geocodingAddress;
	}
}
