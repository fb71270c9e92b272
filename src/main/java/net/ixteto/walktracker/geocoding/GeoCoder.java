/*
 * Contract for looking up the address of a latitude and longitude pair.
 */
package net.ixteto.walktracker.geocoding;

import net.ixteto.walktracker.db.GeocodingAddress;

public interface GeoCoder {
	public GeocodingAddress retrieveAddressFromLocation(double latitude, double longitude);
}
