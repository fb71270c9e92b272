/*
 * Fetches the elevation for one coordinate from a web endpoint over a plain HttpURLConnection, and
 * returns it as a Double or null. The response is read byte by byte into a string, turned from an
 * array into a single object, and the value is taken from statistics.elevation.value. The stream
 * and connection are released in the finally block whether or not the lookup succeeded.
 */
package net.ixteto.walktracker.altitudes;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FillAltitudesDataScienceToolKitWebservice implements FillAltitudesWebservice {

    private static final String TAG = "DSTKWebservice";

    @Override
    public Double obtainAltitude(double latitude, double longitude) {
        // Stays null whenever an exception is caught, because the assignment below is then
        // skipped.
        Double altitude = null;
        HttpURLConnection connection = null;
        BufferedInputStream in = null;

        try {
            // Latitude and longitude are joined with an encoded comma and written as Java's
            // default double text.
            URL url = new URL("http://www.datasciencetoolkit.org/coordinates2statistics/" + latitude + "%2c" + longitude + "?statistics=elevation");
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(connection.getInputStream());
            StringBuilder result = new StringBuilder();
            int read;
            // read() returns -1 at end of stream, and each byte is appended as one char.
            while ((read = in.read()) != -1) {
                result.append((char) read);
            }
            // The response is wrapped in an array, strip the brackets to parse it as a single object
            JSONObject jsonObject = new JSONObject(result.toString().replaceAll("\\[|\\]", ""));

            // A missing key or a non-numeric value throws JSONException, which is caught below and
            // leaves null.
            altitude = jsonObject.getJSONObject("statistics").getJSONObject("elevation").getDouble("value");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "obtainAltitudeFromWebservice - ", e);
        } finally {
            // The null checks cover failures that happen before the stream or connection exist.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "obtainAltitudeFromWebservice - finally", e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return altitude;
    }
}
