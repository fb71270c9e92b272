/*
 * Shows the tracked position on an offline mapsforge map, with a pointer image drawn in an overlay
 * above the map. onCreateView binds the widgets inherited from TrackFragment, builds two pointer
 * images with Glide, and adds an observer that moves the overlay each time the map is panned or
 * zoomed. onResume calls initMap, which opens the map on a background thread and then, on the UI
 * thread, sets mapInit and the map's bounding box before drawing the last received location. Each
 * position update swaps in the active or stopped pointer, mirrors it to match the bearing,
 * recentres the map when snapping is on, and shows a warning button when the position lies outside
 * the map data. onDestroyView releases the map view and clears this state, so updates stay
 * disabled until the next initMap succeeds.
 */
package net.ixteto.walktracker.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.common.MapsforgeUtils;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.fragments.internal.OfflineMapUtils;
import net.ixteto.walktracker.managers.track.TrackManager;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.model.Model;

/**
 * Displays the current location on the map using mapsforge.
 *
 */
public class TrackOfflineFragment extends TrackFragment {
	@SuppressWarnings("unused")
	private static final String TAG = TrackOfflineFragment.class.getSimpleName();

	/**
	 * Set in onCreateView and cleared in onDestroyView; initMap compares its captured copy against
	 * this field to tell whether the same view is still shown.
	 */
	private MapView mapView;
	/**
	 * Area covered by the loaded map data, set only when initMap succeeds; while it is null every
	 * position counts as outside the map.
	 */
	private BoundingBox mapBoundingBox = null;
	/**
	 * Last drawn position, read by the map position observer so the pointer overlay keeps up with
	 * panning and zooming; null until the first update after the map loads.
	 */
	private LatLong position;

	/**
	 * Container for the pointer image that MapsforgeUtils.updateCurrentPositionOverlay moves to
	 * the position's screen location.
	 */
	private FrameLayout currentPositionOverlay;
	private ImageView currentPosition;

	/**
	 * Built once per view, so switching between active and stopped swaps views instead of
	 * reloading images.
	 */
	private ImageView imageViewActive;
	private ImageView imageViewStopped;

	/**
	 * Its visibility also records whether the user has already been told about leaving the map,
	 * which stops the notice from repeating on every update.
	 */
	private Button buttonWarning;

	public static TrackOfflineFragment newInstance() {
		return new TrackOfflineFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, final @Nullable Bundle icicle) {
		super.onCreate(icicle);

		pointsDataSource = PointsDataSource.getInstance();
		trackManager = TrackManager.getInstance();

		// Inflate the layout for this fragment
		final View thisView = inflater.inflate(R.layout.fragment_track_offline, container, false);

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
		buttonSnapPosition = thisView.findViewById(R.id.buttonSnapPosition);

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

		mapView = thisView.findViewById(R.id.mapView);
		currentPositionOverlay = thisView.findViewById(R.id.currentPositionOverlay);

		// Not part of the layout; one of them is added to currentPositionOverlay on each position
		// update.
		imageViewActive = new ImageView(getContext());
		imageViewStopped = new ImageView(getContext());

		buttonWarning = thisView.findViewById(R.id.buttonWarning);
		// Tapping the warning shows the same out-of-bounds notice again.
		buttonWarning.setOnClickListener(view -> {
			// Inform the user
			OfflineMapUtils.outOfMapBounds(getActivity());
		});

		// Use Glide to load the position pointer images
		Glide.with(requireContext()).load(R.drawable.track_pointer_active).into(imageViewActive);
		Glide.with(requireContext()).load(R.drawable.track_pointer_stopped).into(imageViewStopped);

		// Add update logic
		Model mapModel = mapView.getModel();
		if (mapModel != null) {
			// Runs on each change of the map's centre or zoom; position is null before the first
			// update.
			mapModel.mapViewPosition.addObserver(() -> MapsforgeUtils.updateCurrentPositionOverlay(getActivity(), mapView, position, currentPositionOverlay, true));
		}

		// Tracking controls
		radioButtonStop = thisView.findViewById(R.id.radioStop);
		radioButtonStart = thisView.findViewById(R.id.radioStart);
		radioButtonResume = thisView.findViewById(R.id.radioResume);
		radioButtonPause = thisView.findViewById(R.id.radioPause);

		// Stop goes through the confirming listener from TrackFragment, while the other buttons
		// act only when checked, ignoring the uncheck event of the previously selected button.
		radioButtonStop.setOnCheckedChangeListener(onStopButtonCheckedChangeListenerWithConfirm);
		radioButtonStart.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				startTracking();
			}
		});
		radioButtonResume.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				resumeTracking();
			}
		});
		radioButtonPause.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				pauseTracking();
			}
		});

		// Trip detail rows start hidden.
		showTripDetails(false);

		// Inform Android that this fragment has some of its UI to contribute to the FragmentManager Actions Bar
		setHasOptionsMenu(true);

		// AdMob ad
		if (isAdded()) {
			adView = Utils.loadAd(getActivity(), getString(R.string.adUnitId_WalkTracker_TrackOfflineFragment));
		}

		return thisView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map is opened again on every resume, because onDestroyView resets mapInit and a
		// recreated view needs its own map.
		initMap();
	}

	@Override
	public void onDestroy() {
		// Fragment-wide mapsforge cleanup, separate from the per-view cleanup in onDestroyView.
		MapsforgeUtils.destroy();

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (mapView != null) {
			MapsforgeUtils.destroyView(mapView);
			mapView = null;
		}

		// With mapInit false, position updates do nothing until initMap finishes on a new view, so
		// the cleared widgets below are never touched.
		mapInit = false;
		mapBoundingBox = null;
		position = null;

		currentPosition = null;
		currentPositionOverlay = null;
		buttonWarning = null;
		imageViewActive = null;
		imageViewStopped = null;

		super.onDestroyView();
	}

	@Override
	protected void initMap() {
		new Thread(() -> {
			final FragmentActivity fragmentActivity = getActivity();
			// Taken inside the thread because the view may have been destroyed before the thread
			// runs, and once, because onDestroyView clears the field on the UI thread.
			final MapView shownMapView = mapView;
			if (fragmentActivity != null && shownMapView != null) {
				// Both the map load and the bounding box lookup stay on this background thread.
				final boolean init = OfflineMapUtils.initMap(fragmentActivity, shownMapView);
				final BoundingBox boundingBox = MapsforgeUtils.retrieveMapDataStoreBoundingBox(shownMapView);

				// Handed back to the UI thread because the position update adds and shows
				// views, and taken only while the view is still shown.
				fragmentActivity.runOnUiThread(() -> {
					if (mapView == shownMapView) {
						// Stored even when false, so a failed load keeps position updates
						// disabled.
						mapInit = init;
						if (mapInit) {
							mapBoundingBox = boundingBox;
							updatePositionInMapWithLastReceivedPosition();
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void updatePositionInMapWithLastReceivedPosition(final int bearingIndicator, final boolean active) {
		// Needs both a fix and a loaded map; when either is missing nothing changes, and initMap
		// redraws from lastReceivedLocation once the map is ready.
		if(lastReceivedLocation!=null && mapInit) {
			position = new LatLong(lastReceivedLocation.getLatitude(), lastReceivedLocation.getLongitude());

			currentPosition = (active ? imageViewActive : imageViewStopped);
			// A negative bearingIndicator mirrors the pointer horizontally: -1 gives scaleX -1,
			// while 0 or any positive value keeps it unmirrored.
			currentPosition.setScaleX(bearingIndicator < 0 ? -1 : 1);

			// Emptied first because a view that still has a parent cannot be added again, and the
			// image chosen may be the one already shown.
			currentPositionOverlay.removeAllViews();
			// Fixed 128 by 128 pixel box, centred in its parent.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(128, 128);
			params.gravity = Gravity.CENTER;
			currentPositionOverlay.setLayoutParams(params);
			currentPositionOverlay.addView(currentPosition);

			// When snapping is on, each update recentres the map and resets the zoom; otherwise
			// the user's pan and zoom stay as they are.
			if( buttonSnapPosition.isChecked() ) {
				mapView.setCenter(position);
				mapView.setZoomLevel(MapsforgeUtils.ZOOM_LEVEL_POSITION_AVAILABLE);
			}

			// Warn once when the position lies outside the offline map
			if(mapBoundingBox != null && mapBoundingBox.contains(position)) {
				buttonWarning.setVisibility(View.INVISIBLE);
			} else {
				// Only the change from invisible to visible informs the user, so repeated
				// out-of-bounds updates show the notice once until the position comes back inside.
				if( buttonWarning.getVisibility() == View.INVISIBLE ) {
					buttonWarning.setVisibility(View.VISIBLE);
					// Inform the user
					OfflineMapUtils.outOfMapBounds(getActivity());
				}
			}
		}
	}
}
