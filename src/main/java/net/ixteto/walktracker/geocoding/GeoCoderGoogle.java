/*
 * Looks up the city and country of a coordinate pair through the platform Geocoder and wraps them,
 * stamped with the current time, in a GeocodingAddress. The constructor builds one Geocoder from
 * the given context and keeps that context only for error reporting. A lookup returns null when no
 * address comes back or an I/O error occurs; the error is logged and sent to Analytics.
 */
package net.ixteto.walktracker.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.db.GeocodingAddress;

/**
 * Implementation of {@link GeoCoder} using Google to retrieve
 * the address for a given location.
 */
public class GeoCoderGoogle implements GeoCoder {

	private static final String TAG = "GeoCoderGoogle";

	private final Context context;
	private final Geocoder geocoder;

	GeoCoderGoogle(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	@Override
	public GeocodingAddress retrieveAddressFromLocation(double latitude, double longitude) {
		try {
			Log.i(TAG, "retrieveAddressFromLocation - Do a remote request for location: (latitude: " + latitude + ", longitude: " + longitude + ")");

			// Asks for at most one result, so only the first match is used.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

			// A null or empty list falls through to the final null return.
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);

				String city = address.getLocality();
				String country = address.getCountryName();

				// Epoch milliseconds.
				long timestamp = Calendar.getInstance().getTimeInMillis();

				return new GeocodingAddress(timestamp, latitude, longitude, city, country);
			}
		} catch (IOException ioException) {
			// Catch network or other I/O problems
			Log.e(TAG, "retrieveAddressFromLocation - ", ioException);
			Analytics.logEvent(
					context, "Errors",  TAG+"retrieveAddressFromLocation - ", ioException.getMessage()
			);
		}

		return null;
	}

}
