/*
 * Turns a latitude/longitude pair into a city and country by calling a Nominatim reverse-geocoding
 * endpoint. retrieveAddressFromLocation builds the URL from a base URL string resource plus a
 * query template, and doRequest fetches and parses the JSON on the calling thread. The city is
 * then taken from the first usable field among several place types in the "address" object. A
 * failed request yields a null object, which in turn gives a null result, so callers see null for
 * both network failure and missing data.
 */
package net.ixteto.walktracker.geocoding;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

import net.ixteto.Utils;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.db.GeocodingAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Class to transform (reverse) a (WGS84) geographic (latitude and longitude) coordinate into an address.
 *
 *  Notes
 *  - This class does network IO (e.g. for Android: must be used from a background task)
 *  - This class uses the OpenStreetMap API: the Nominatim service
 */
public class GeoCoderNominatim implements GeoCoder {
    private final static String TAG = "GeoCoderNominatim";

    private static final String URL_LATITUDE_PLACEHOLDER = "__LATITUDE__";
    private static final String URL_LONGITUDE_PLACEHOLDER = "__LONGITUDE__";
    /**
     * Query template whose placeholders are swapped for the coordinate text, e.g. latitude 48.85
     * becomes "lat=48.85"; zoom=18 and addressdetails=1 are fixed parts of every request.
     */
    private static final String URL_NOMINATIM  = "/reverse?format=json&lat=" + URL_LATITUDE_PLACEHOLDER + "&lon=" + URL_LONGITUDE_PLACEHOLDER + "&zoom=18&addressdetails=1";

    private final Context context;
    private final OkHttpClient client;
    private final String userAgent;

    /**
     * Builds the user agent once and keeps one OkHttpClient with default settings for all requests
     * made through this instance.
     */
    GeoCoderNominatim(Context c) {
        context = c;
        userAgent = Utils.createBrowserUserAgent(TAG);

        client = new OkHttpClient.Builder()
                .build();
    }

    @Override
    public GeocodingAddress retrieveAddressFromLocation(double latitude, double longitude) {
        Log.i(TAG, "retrieveAddressFromLocation - Do a remote request for location: (latitude: " + latitude + ", longitude: " + longitude + ")");
        // The replace calls bind to URL_NOMINATIM before concatenation, so only the template is
        // rewritten and the resource base URL is prepended unchanged.
        JSONObject jsonObject = doRequest(context.getString(R.string.nominatim_url) + URL_NOMINATIM
                .replace(URL_LATITUDE_PLACEHOLDER, String.valueOf(latitude))
                .replace(URL_LONGITUDE_PLACEHOLDER, String.valueOf(longitude))
        );

        String city = null;
        String country = null;

        if (jsonObject != null) {
            try {
                if (jsonObject.has(JSON_ADDRESS)) {
                    Object objectAddress = jsonObject.get(JSON_ADDRESS);
                    if (objectAddress instanceof JSONObject) {
                        JSONObject address = (JSONObject)objectAddress;

                        // Grab details
                        if (address.has(JSON_CITY)) {
                            Object cityObject = address.get(JSON_CITY);
                            if (cityObject instanceof String) {
                                city = (String)cityObject;
                            }
                        }

                        // Fallback order is city, town, village, hamlet, municipality; each later
                        // key is read only while city is still null or empty. For example,
                        // {"town":"A","village":"B"} gives "A", and a non-string value is skipped
                        // so the next key gets a chance.
                        if (address.has(JSON_TOWN) && ((city == null) || (city.isEmpty()))) {
                            Object cityObject = address.get(JSON_TOWN);
                            if (cityObject instanceof String) {
                                city = (String)cityObject;
                            }
                        }

                        if (address.has(JSON_VILLAGE) && ((city == null) || (city.isEmpty()))) {
                            Object cityObject = address.get(JSON_VILLAGE);
                            if (cityObject instanceof String) {
                                city = (String)cityObject;
                            }
                        }

                        if (address.has(JSON_HAMLET) && ((city == null) || (city.isEmpty()))) {
                            Object cityObject = address.get(JSON_HAMLET);
                            if (cityObject instanceof String) {
                                city = (String)cityObject;
                            }
                        }

                        if (address.has(JSON_MUNICIPALITY) && ((city == null) || (city.isEmpty()))) {
                            Object cityObject = address.get(JSON_MUNICIPALITY);
                            if (cityObject instanceof String) {
                                city = (String)cityObject;
                            }
                        }

                        // Country is read independently of which city key matched.
                        if (address.has(JSON_COUNTRY)) {
                            Object countryObject = address.get(JSON_COUNTRY);
                            if (countryObject instanceof String) {
                                country = (String)countryObject;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "retrieveAddressFromLocation - ", e);
            }
        }

        // Return the result
        GeocodingAddress result = null;
        // Both values are needed for a result, stamped with the current time in milliseconds. Only
        // null is checked, so an empty city string with no later fallback still produces an
        // address.
        if (city != null && country != null) {
            result = new GeocodingAddress(Calendar.getInstance().getTimeInMillis(), latitude, longitude, city, country);
        }
        return result;
}

    /**
     * Key names inside the response's "address" object; as static constants they can be declared
     * after the method that uses them.
     */
    private static final String JSON_ADDRESS      = "address";
    private static final String JSON_CITY         = "city";
    private static final String JSON_COUNTRY      = "country";
    private static final String JSON_HAMLET       = "hamlet";
    private static final String JSON_MUNICIPALITY = "municipality";
    private static final String JSON_TOWN         = "town";
    private static final String JSON_VILLAGE      = "village";

    private JSONObject doRequest(String url) {
        JSONObject jsonObject = null;

        if (url != null) {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", userAgent);
            Request request = builder.build();
            try {
                // execute() blocks until the response arrives. A body that is not a JSON object
                // fails parsing and falls into the catch below, leaving the result null.
                Response response = client.newCall(request).execute();
                final ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    jsonObject = new JSONObject(responseBody.string());
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "doRequest - ", e);
                // Besides logging, the failure is reported to Analytics under the "Errors"
                // category with the exception message.
                Analytics.logEvent(context, "Errors", TAG+"doRequest - ", e.getMessage());
            }
        }

        return jsonObject;
    }
}
