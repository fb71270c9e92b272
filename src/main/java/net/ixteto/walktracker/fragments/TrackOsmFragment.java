/*
 * Shows the tracked position on an OpenStreetMap map drawn by the local page track.html in a
 * WebView, which is controlled entirely through javascript: URLs. onCreateView binds the widgets
 * inherited from TrackFragment, enables JavaScript and local file access, and loads the page. When
 * the page finishes loading, onPageFinished calls initMap, which calls init, resends the snap
 * state, sets mapInit and pushes the last received location. Later updates call setCurrentPosition
 * with longitude, latitude, a mirrored flag and an active flag, while links clicked in the page
 * open in another app. onResume loads an ad and shows an offline alert when there is no network
 * connection.
 */
package net.ixteto.walktracker.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import net.ixteto.Utils;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.activities.SettingsActivity;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.managers.track.TrackManager;

/**
 * Displays the current location on an OpenStreetMap map in a WebView.
 *
 */
public class TrackOsmFragment extends TrackFragment{
	/**
	 * Used as the log tag and as the category of analytics events.
	 */
	private static final String TAG = TrackOsmFragment.class.getSimpleName();

	/**
	 * Null after onDestroyView; the snap listener and initMap check it before calling into the
	 * page.
	 */
	private WebView webView;

	public static TrackOsmFragment newInstance() {
		return new TrackOsmFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        pointsDataSource = PointsDataSource.getInstance();
        trackManager = TrackManager.getInstance();

        // Inflate the layout for this fragment
        final View thisView = inflater.inflate(R.layout.fragment_track_osm, container, false);

		// Load animations
		if (isAdded()) {
			final FragmentActivity fragmentActivity = getActivity();
			if( fragmentActivity != null ) {
				pulseAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.pulse);
			}
		}

        // Get the widgets reference from XML layout
		rateView = thisView.findViewById(R.id.rateView);
		overlayRelativeLayout = thisView.findViewById(R.id.overlayRelativeLayout);

		tripLabel = thisView.findViewById(R.id.tripLabel);
		tripDurationLabel = thisView.findViewById(R.id.tripDurationLabel);
		tripDurationTextView = thisView.findViewById(R.id.tripDurationTextView);
		tripDistanceLabel = thisView.findViewById(R.id.tripDistanceLabel);
		tripDistanceTextView = thisView.findViewById(R.id.tripDistanceTextView);
		tripAvgSpeedLabel = thisView.findViewById(R.id.tripAvgSpeedLabel);
		tripAvgSpeedTextView = thisView.findViewById(R.id.tripAvgSpeedTextView);
		tripPointsLabel = thisView.findViewById(R.id.tripPointsLabel);
		tripPointsTextView = thisView.findViewById(R.id.tripPointsTextView);
		tripIdLabel = thisView.findViewById(R.id.tripIdLabel);
		tripIdTextView = thisView.findViewById(R.id.tripIdTextView);

		latituteField = thisView.findViewById(R.id.latitudeTextView);
        longitudeField = thisView.findViewById(R.id.longitudeTextView);
        accuracyField = thisView.findViewById(R.id.accuracyTextView);
        bearingField = thisView.findViewById(R.id.bearingTextView);
		altitudeField = thisView.findViewById(R.id.altitudeTextView);

		satellitesProgressBar = thisView.findViewById(R.id.satellitesProgressBar);
		satellitesField = thisView.findViewById(R.id.satellitesTextView);
		speedField = thisView.findViewById(R.id.speedTextView);
		dateField = thisView.findViewById(R.id.dateTextView);
		timeField = thisView.findViewById(R.id.timeTextView);
		statusText = thisView.findViewById(R.id.textviewStatus);
		textviewDistance = thisView.findViewById(R.id.textviewDistance);

		webView = thisView.findViewById(R.id.webview);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// Show map in web view
		final WebSettings webSettings = webView.getSettings();
		// Required because every map command, from init to position updates, is sent as a
		// javascript: URL.
		webSettings.setJavaScriptEnabled(true);
		// Allow the local track.html to access other local asset files
		webSettings.setAllowFileAccessFromFileURLs(true);

		buttonSnapPosition = thisView.findViewById(R.id.buttonSnapPosition);
		// Sends each toggle to the page at once; initMap sends the current state again after every
		// page load, so the page starts out in sync.
		buttonSnapPosition.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(webView!=null) {
				webView.loadUrl("javascript:snapPositionChecked(" + (isChecked ? "true" : "false") + ")");
			}
		});
		radioButtonStop = thisView.findViewById(R.id.radioStop);
		radioButtonStart = thisView.findViewById(R.id.radioStart);
		radioButtonResume = thisView.findViewById(R.id.radioResume);
		radioButtonPause = thisView.findViewById(R.id.radioPause);

		// Stop goes through the confirming listener from TrackFragment, while the others act only
		// when checked, ignoring the uncheck event of the previously selected button.
		radioButtonStop.setOnCheckedChangeListener(onStopButtonCheckedChangeListenerWithConfirm);
		radioButtonStart.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked) {
				startTracking();
			}
		});
		radioButtonResume.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked) {
				resumeTracking();
			}
		});
		radioButtonPause.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked) {
				pauseTracking();
			}
		});

		// Show a hint for offline maps
        final TextView hint = thisView.findViewById(R.id.hintOffline);
		// Logs the tap and opens the settings screen, but only while the fragment has an activity.
		hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final FragmentActivity activity = getActivity();

				if( activity != null ) {
					Analytics.logEvent(activity, TAG, "HintOfflineMaps", "OpenSettings");

					startActivity(new Intent(activity, SettingsActivity.class));
				}
			}
		});

        showTripDetails(false);

		// Inform Android that this fragment has some of its UI to contribute to the FragmentManager Actions Bar
		setHasOptionsMenu(true);

		// Open links clicked in the WebView in an external app
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				final Uri uri = request.getUrl();

				Analytics.logEvent(view.getContext(), TAG, "OpenExternalURLFromWebView", uri.toString());

				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (IllegalStateException | ActivityNotFoundException e) {
					Log.e(TAG, "shouldOverrideUrlLoading - " + uri, e);
				}

				return true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page can finish loading after removal has started, and initialising the map
				// then would only touch a view that is going away.
				if( isRemoving() ) {
					return;
				}
				initMap();
			}
		});

		// Loading starts here, but initMap runs only from onPageFinished, so mapInit stays false
		// and position updates are dropped until the page is ready.
		webView.loadUrl("file:///android_asset/track.html");

		return thisView;
	}

	@Override
	public void onDestroyView() {
		// The field is cleared after the WebView is released, so late snap toggles or initMap
		// calls find null and skip the page.
		super.onDestroyView();

		Utils.destroyWebView(webView);
		webView = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// AdMob ad
		if (isAdded()) {
			// A new ad is requested on every resume.
			adView = net.ixteto.walktracker.Utils.loadAd(getActivity(), getString(R.string.adUnitId_WalkTracker_TrackOsmFragment));
		}

		final FragmentActivity activity = getActivity();
		if (activity != null) {
			if (!net.ixteto.walktracker.Utils.haveNetworkConnection(activity, true)) {
				// getString needs an attached fragment, so the alert and its analytics event
				// depend on this check.
				if( isAdded() ) {
					net.ixteto.walktracker.Utils.showAlert(activity,
							getString(R.string.title_offline),
							getString(R.string.message_offline_load_map_when_online_track),
							R.drawable.warning_icon,
							ALERT_AUTO_DISMISS_DELAY
					);

					Analytics.logEvent(getActivity(), "Track", getString(R.string.title_offline), getString(R.string.message_offline_load_map_when_online_track));
				}
			}
		}
	}

	@Override
	protected void initMap() {
		if(webView!=null) {
			webView.loadUrl("javascript:init('Title')");

			if( buttonSnapPosition!=null ) {
				webView.loadUrl("javascript:snapPositionChecked(" + (buttonSnapPosition.isChecked() ? "true" : "false") + ")");
			}

			// Set without any result from the page, because loadUrl reports none back to this
			// code.
			mapInit = true;

			updatePositionInMapWithLastReceivedPosition();
		}
    }

	@Override
	protected void updatePositionInMapWithLastReceivedPosition(final int bearingIndicator, final boolean active) {
		// Nothing is sent before the map is initialised; lastReceivedLocation stays stored, so
		// initMap can push it afterwards.
		if(lastReceivedLocation!=null && mapInit) {
			final boolean isReversed = bearingIndicator < 0;

			// Longitude comes before latitude; for example, longitude 2.35, latitude 48.85,
			// bearing -1 and active true produce
			// "javascript:setCurrentPosition(2.35,48.85,true,true)".
			webView.loadUrl(
					  "javascript:setCurrentPosition("
					+ lastReceivedLocation.getLongitude() + ","
					+ lastReceivedLocation.getLatitude()
					+ "," + isReversed
					+ "," + active
					+ ")"
			);
		}
	}
}
