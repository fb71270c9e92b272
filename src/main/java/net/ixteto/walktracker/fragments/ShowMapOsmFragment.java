/*
 * Shows a recorded trip on an OpenStreetMap page (trip.html from the app assets) inside a WebView,
 * and drives that page by loading javascript: URLs. drawTrackOnMap loads the page only when a
 * network connection exists. Otherwise it registers a single network callback, whose first
 * onAvailable unregisters itself and redraws on the UI thread. When the page finishes loading,
 * onPageFinished hands the points to createDataForMap, and loadDataIntoMap sends the GPX, markers,
 * info and difficulty to the page's JavaScript. The page calls back through the "Android" and
 * "TripInfoAndroid" bridges, for example to save a screenshot requested by takeScreenShot or to
 * open the trip chart.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.ixteto.Utils;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.fragments.internal.ScreenshotThumbnailSettings;
import net.ixteto.walktracker.fragments.internal.ScreenshotUtils;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.managers.follow.domain.Hint;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.trip.TripHelper;

/**
 * Fragment to show the points on a map based on OSM data.
 */
public class ShowMapOsmFragment extends ShowMapFragment {
    private static final String TAG = "ShowMapOsmFragment";

    private ConnectivityManager connectivityManager;
    /**
     * Runs on a ConnectivityManager thread rather than the UI thread, which is why
     * networkConnectionAvailable posts the redraw through runOnUiThread.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                networkConnectionAvailable();
            }
        };
    /**
     * True while networkCallback is registered, so at most one request is pending. It is volatile
     * because the callback thread clears it while the UI thread reads and sets it.
     */
    private volatile boolean networkRequested = false;
    /**
     * Asks for an internet-capable network over Wi-Fi or cellular; either transport satisfies the
     * request.
     */
    private final NetworkRequest networkRequest = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build();

    private WebView webView;

    public static ShowMapOsmFragment newInstance() {
        return new ShowMapOsmFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if (context != null) {
            connectivityManager = context.getSystemService(ConnectivityManager.class);
        }
        pointsDataSource = PointsDataSource.getInstance();
        followManager = FollowManager.getInstance();
        trackManager = TrackManager.getInstance();

        View view = inflater.inflate(R.layout.fragment_show_map_osm, container, false);

        buttonSnapPosition = view.findViewById(R.id.buttonSnapPosition);
        // Each toggle forwards its new checked state to the page, so the JavaScript flag follows
        // the button.
        buttonSnapPosition.setOnClickListener((View v) -> { doSnapPosition(buttonSnapPosition.isChecked()); });
        buttonAutoZoom = view.findViewById(R.id.buttonAutoZoom);
        buttonAutoZoom.setOnClickListener((View v) -> { doAutoZoom(buttonAutoZoom.isChecked()); });
        buttonReverse = view.findViewById(R.id.buttonReverse);
        buttonReverse.setOnClickListener((View v) -> { reverseFollowTrack(); });

        indicatorDirection = view.findViewById(R.id.indicatorDirection);
        indicatorOnTrack = view.findViewById(R.id.indicatorOnTrack);
        compass = view.findViewById(R.id.compass);
        compassNeedle = view.findViewById(R.id.compass_needle);
        statusText = view.findViewById(R.id.textviewStatus);

        webView = view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setLoadWithOverviewMode(true);
        // These bridge methods are called from the page's JavaScript on a WebView background
        // thread, not on the UI thread.
        webView.addJavascriptInterface(new WebAppInterface(), "TripInfoAndroid");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onScreenshotCaptured(String base64Image) {
                Log.i(TAG, "onScreenshotCaptured - ");
                // The page passes the map image as base64. It is written to fileTripMap together
                // with a thumbnail in fileThumbnail, using a thumbnail setting of 200.
                boolean saved = ScreenshotUtils.saveScreenShotOfWebview(base64Image, fileTripMap, new ScreenshotThumbnailSettings(fileThumbnail, 200));

                // A failed save can leave a partial file, so it is removed to keep fileTripMap
                // either complete or absent.
                if (!saved && fileTripMap != null && fileTripMap.exists()) {
                    // Cleanup when needed
                    fileTripMap.delete();
                }
            }

            @JavascriptInterface
            public void showGraph() {
                // The page can call this after the fragment has been detached, so the activity and
                // the listener are checked first and the chart is opened on the UI thread.
                if (isAdded()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            if (showTripChartListener != null) {
                                showTripChartListener.onShowChart(tripId);
                            }
                        });
                    }
                }
            }
        }, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Analytics.logEvent(view.getContext(), TAG, "OpenExternalURLFromWebView", uri.toString());
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (IllegalStateException | ActivityNotFoundException e) {
                    Log.e(TAG, "shouldOverrideUrlLoading - " + uri, e);
                }
                return true; // Consume the event
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Map data can only be sent once the page's scripts exist, so it is pushed here
                // after each page load. An invalid trip leaves the map empty.
                if (TripHelper.isValidTrip(points)) {
                    TripHelper tripHelper = new TripHelper(points);
                    createDataForMap(tripHelper);
                }
            }
        });

        radioButtonStop = view.findViewById(R.id.radioStop);
        radioButtonStart = view.findViewById(R.id.radioStart);

        // These listeners fire on both check and uncheck; only the newly checked button acts, so
        // one tap in the pair triggers a single start or stop.
        radioButtonStop.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    stopFollowing();
                }
        });
        radioButtonStart.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    startFollowing();
                }
        });

        onCreateViewActions(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No redraw for a view that is gone; the next view's drawTrackOnMap asks again.
        if (networkRequested) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkRequested = false;
        }
        // The view fields are released so the fragment holds no views after its view is gone.
        // Later JavaScript callbacks see webView as null.
        Utils.destroyWebView(webView);
        webView = null;
        buttonReverse = null;
        buttonSnapPosition = null;
        buttonAutoZoom = null;
        indicatorDirection = null;
        indicatorOnTrack = null;
        compass = null;
        compassNeedle = null;
        statusText = null;
        radioButtonStop = null;
        radioButtonStart = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isAdded()) {
            adView = net.ixteto.walktracker.Utils.loadAd(getActivity(), getString(R.string.adUnitId_WalkTracker_ShowMapOsmFragment));
        }
    }

    @Override
    protected void removeCurrentPosition() {
        // Every map command below is a javascript: URL on the same WebView, with longitude passed
        // before latitude.
        webView.loadUrl("javascript:removeCurrentPosition()");
    }

    @Override
    protected void drawDestinationPosition(Hint hint) {
        webView.loadUrl("javascript:setDestinationPosition("+hint.getDestinationLocation().getLongitude()+","+hint.getDestinationLocation().getLatitude()+")");
    }

    @Override
    protected void updatePositionInMapWithLastReceivedPosition(int heading, boolean following) {
        // Skipped until the map has been initialised and a location has been received, so early
        // fixes are not sent to an unready page.
        if (lastReceivedLocation != null && mapInit) {
                webView.loadUrl("javascript:setCurrentPosition(" + lastReceivedLocation.getLongitude() + "," + lastReceivedLocation.getLatitude() + "," + heading + "," + following + ")");
        }
    }

    private void doSnapPosition(boolean isChecked) {
        webView.loadUrl("javascript:snapPositionChecked("+isChecked+")");
    }

    private void doAutoZoom(boolean isChecked) {
        webView.loadUrl("javascript:autoZoomChecked("+isChecked+")");
    }

    /**
     * The callback fires once, is unregistered, and the flag is reset so a later offline draw can
     * register again. The redraw only runs if the fragment is still added and the points form a
     * valid trip.
     */
    private void networkConnectionAvailable() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkRequested = false;
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (TripHelper.isValidTrip(points)) {
                        drawTrackOnMap(points);
                    }
                });
            }
        }
    }

    @Override
    protected void drawTrackOnMap(List<Point> pointList) {
        // Loading trip.html only starts the process. The map data follows in onPageFinished, so
        // this method never sends points itself.
        boolean networkConnection = net.ixteto.walktracker.Utils.haveNetworkConnection(getContext(), true);

        if (networkConnection) {
            if (isNotDestroyed()) {
                webView.loadUrl("file:///android_asset/" + "trip.html");
            }
        } else {
            // Try it automatically later on, with one request at a time
            if (!networkRequested) {
                connectivityManager.requestNetwork(networkRequest, networkCallback);
                networkRequested = true;
            }
            // And inform the user
            if (isAdded()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The alert is shown on every offline call, even when a network request is
                    // already pending.
                    net.ixteto.walktracker.Utils.showAlert(activity, getString(R.string.title_offline), getString(R.string.message_offline_load_map_when_online), R.drawable.warning_icon, ALERT_AUTO_DISMISS_DELAY);
                }
            }
        }
    }

    @Override
    protected void loadDataIntoMap(String title, String infoMessage, TripDifficulty difficulty, Point startPoint, Point finishPoint, boolean isImported, boolean isAutomatic, boolean colorizeSpeed, int lineThickness, float colorizeMaxSpeed, float distanceInKilometers) {
        // With no difficulty the text stays empty and setDifficultyDiv gets an empty string.
        // Otherwise the localised label and a coloured dot image are wrapped in a white,
        // right-aligned paragraph.
        String difficultyStyleText = "";
        if (difficulty != null) {
            String difficultyIcon = "";
            switch (difficulty) {
                case EASY:
                    difficultyStyleText = String.format(getContext().getString(R.string.track_difficulty_easy), getContext().getString(R.string.track_difficulty));
                    difficultyIcon = "dot_green.png";
                    break;
                case MODERATE:
                    difficultyStyleText = String.format(getContext().getString(R.string.track_difficulty_moderate), getContext().getString(R.string.track_difficulty));
                    difficultyIcon = "dot_orange.png";
                    break;
                case HEAVY:
                    difficultyStyleText = String.format(getContext().getString(R.string.track_difficulty_heavy), getContext().getString(R.string.track_difficulty));
                    difficultyIcon = "dot_red.png";
                    break;
            }
            difficultyStyleText = "<p style=\"right: 10; position: absolute; color:#FFFFFF; font-weight: bold; font-size:16px; text-align: right;\">" + difficultyStyleText + " <img style=\"width:20px;\" src=\"img/" + difficultyIcon + "\"/></p>";
        }

        // Load track
        String gpxContents = net.ixteto.walktracker.Utils.readFileContents(fileTripGpx);
        // Apostrophes in the GPX are turned into the &#39; entity before JS escaping, so
        // toJsStringContent never sees one there. colorizeMaxSpeed is enlarged by 10%, so 20
        // becomes 22.0.
        webView.loadUrl("javascript:init('"+toJsStringContent(gpxContents.replaceAll("'","&#39;"))+"','"+title+"',"+colorizeSpeed+","+lineThickness+","+colorizeMaxSpeed*1.1+","+distanceInKilometers+")");
        // Two markers are added: the boolean is false for the start point and true for the finish
        // point.
        webView.loadUrl("javascript:addMarker(" + startPoint.getLongitude() + "," + startPoint.getLatitude() + ",false)");
        webView.loadUrl("javascript:addMarker(" + finishPoint.getLongitude() + "," + finishPoint.getLatitude() + ",true)");
        webView.loadUrl("javascript:showImportedIcon("+isImported+")");
        webView.loadUrl("javascript:setInfoDiv('"+infoMessage+"')");
        // Show difficulty on map
        webView.loadUrl("javascript:setDifficultyDiv('"+difficultyStyleText+"')");

        // Runs after all map commands have been queued on the WebView.
        loadMapPostProcessing();
    }

    /**
     * Escapes text for use inside a single quoted JavaScript string literal of a javascript: URL.
     */
    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Percent signs in a javascript: URL are percent-decoded before the script runs,
                // so % is sent as %25 to reach the script as a literal %.
                case '%': sb.append("%25"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    @Override
    protected void takeScreenShot() {
        Log.i(TAG, "takeScreenShot");
        // The old image is deleted first, so fileTripMap exists afterwards only if
        // onScreenshotCaptured saves a new one.
        if (fileTripMap != null && fileTripMap.exists()) {
            fileTripMap.delete();   // Delete old file
        }
        if (webView != null) {
            webView.loadUrl("javascript:captureScreenshot()");
            // Handled in callback
        }
    }
}
