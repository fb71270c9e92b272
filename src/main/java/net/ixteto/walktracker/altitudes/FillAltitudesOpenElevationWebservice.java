/*
 * Looks up the elevation of one coordinate from an endpoint whose base URL comes from a string
 * resource at construction. obtainAltitude appends a locations query, doRequest makes a blocking
 * OkHttp call on the calling thread and parses the body as a JSON object, and obtainAltitude then
 * reads results[0].elevation. A network failure, a parse failure or an unexpected response shape
 * gives null. Request failures are also reported to Analytics.
 */
package net.ixteto.walktracker.altitudes;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import net.ixteto.Utils;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillAltitudesOpenElevationWebservice implements FillAltitudesWebservice {
    private static final String JSON_RESULTS = "results";
    private static final String JSON_ERROR = "error";

    private static final String TAG = "OpenElevationWebservice";

    /**
     * The application context is used only for analytics reporting in doRequest.
     */
    private final Context context;
    private final String url;
    private final String userAgent;
    /**
     * Built once per instance with default settings and reused for every lookup.
     */
    private final OkHttpClient client;

    public FillAltitudesOpenElevationWebservice(Context context) {
        this.context = context.getApplicationContext();
        this.userAgent = Utils.createBrowserUserAgent(TAG);
        this.client = new OkHttpClient.Builder().build();

        this.url = context.getString(R.string.open_elevation_url);
    }

    @Override
    public Double obtainAltitude(double latitude, double longitude) {
        // For example, 47.5 and 8.25 give url + "?locations=47.5,8.25".
        JSONObject jsonObject = doRequest(url + "?locations=" + latitude + "," + longitude);
        if (jsonObject != null) {
            try {
                if (jsonObject.has(JSON_RESULTS)) {
                    Object results = jsonObject.get(JSON_RESULTS);
                    if (results instanceof JSONArray) {
                        JSONArray resultsArray = (JSONArray) results;
                        // An empty array makes get(0) throw JSONException, which is caught below
                        // and gives null.
                        Object result = resultsArray.get(0);
                        if (result instanceof JSONObject) {
                            JSONObject resultObject = (JSONObject) result;
                            Object elevation = resultObject.get("elevation");
                            // A number is accepted, whole (Integer) or with a fraction (Double). A
                            // value of any other type falls through to null.
                            if (elevation instanceof Number) {
                                return ((Number) elevation).doubleValue();
                            }
                        }
                    }
                } else if (jsonObject.has(JSON_ERROR)) {
                    Object error = jsonObject.get(JSON_ERROR);
                    if (error instanceof String) {
                        Log.e(TAG, "obtainAltitudeFromOpenAltitudeWebservice - " + error);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "obtainAltitudeFromOpenAltitudeWebservice - ", e);
            }
        }
        // Reached for every response that holds no numeric elevation, including the error case.
        return null;
    }

    private JSONObject doRequest(String url) {
        JSONObject jsonObject = null;

        // This url is the parameter, not the field. A null url skips the request and returns null.
        if (url != null) {
            Request request = new Request.Builder().url(url).header("User-Agent", userAgent).build();

            // try-with-resources closes the response after the body has been read. A non-success
            // status is not checked, so an error body still goes to the parser.
            try (Response response = client.newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                // A body that is not a JSON object, such as an array, throws JSONException and
                // leaves null.
                jsonObject = new JSONObject(responseBody.string());
            } catch (IOException | JSONException e) {
                Log.e(TAG, "doRequest - ", e);
                // Failures are logged locally and also sent as an "Errors" event carrying the
                // exception message.
                Analytics.logEvent(context, "Errors", TAG + "doRequest - ", e.getMessage());
            }
        }
        return jsonObject;
    }
}
