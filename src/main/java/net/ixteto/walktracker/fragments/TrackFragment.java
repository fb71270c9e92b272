/*
 * Drives a tracking screen's controls and readouts from a TrackManager. Lifecycle callbacks set
 * the start, stop, pause and resume buttons to match the manager's state. Button and dialog
 * actions call the manager, then switch the buttons to the matching state, and starting on newer
 * platforms first passes a notification-permission check. Each received location fills the readout
 * fields, moves the map through abstract methods that subclasses implement, refreshes the trip
 * figures while tracking and hides the waiting overlay. Two main-thread handlers hide the rating
 * view and the distance label ten seconds after they are shown, and onDestroyView releases every
 * view reference.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.Date;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.TrackingSettings;
import net.ixteto.walktracker.domain.TripDetails;
import net.ixteto.walktracker.fragments.internal.CommonFragment;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.trip.TripUtil;
import net.ixteto.walktracker.views.RateView;

import permissions.dispatcher.PermissionRequest;

/**
 * Subclasses supply the map through initMap and the position-update method. They must assign
 * trackManager, the view fields, rateView and pulseAnimation before onResume, because updateGui,
 * showRate and showDistance use them without null checks.
 */
public abstract class TrackFragment extends CommonFragment {

    private static final String TAG = "TrackFragment";

    // Gui elements
    protected TextView overlayRelativeLayout;
    /**
     * Hidden while waiting for a GPS fix and shown again by every visible location update.
     */
    protected ToggleButton buttonSnapPosition;

    /**
     * These labels and the value views below are shown or hidden together by showTripDetails.
     */
    protected TextView tripLabel;
    protected TextView tripDistanceLabel;
    protected TextView tripDurationLabel;
    protected TextView tripAvgSpeedLabel;
    protected TextView tripPointsLabel;
    protected TextView tripIdLabel;

    /**
     * Each value view holds one of three things: live trip figures, the start-walk message or the
     * waiting-for-fix message.
     */
    protected TextView tripDurationTextView;
    protected TextView tripDistanceTextView;
    protected TextView tripAvgSpeedTextView;
    protected TextView tripPointsTextView;
    protected TextView tripIdTextView;

    /**
     * Live location readouts, written only by onLocationReceived and only while visible is true.
     */
    protected TextView altitudeField;
    protected TextView bearingField;
    protected TextView latituteField;
    protected TextView longitudeField;
    protected TextView satellitesField;
    protected TextView speedField;
    protected TextView accuracyField;
    protected TextView dateField;
    protected TextView timeField;
    /**
     * Copies the distance value's text in showTripDetails and is shown for ten seconds by
     * showDistance while tracking.
     */
    protected TextView textviewDistance;

    /**
     * Which of these buttons is visible encodes the tracking state. Every state switch unchecks
     * all four, so the next tap checks a button again and fires its change listener.
     */
    protected RadioButton radioButtonStop;
    protected RadioButton radioButtonStart;
    protected RadioButton radioButtonResume;
    protected RadioButton radioButtonPause;

    /**
     * Runs on the start button only in the stopped state and is cleared in the other states.
     */
    protected Animation pulseAnimation;

    protected AdView adView;

    protected RateView rateView;

    /**
     * Holds the tracking state that every start, pause, resume and stop decision here reads.
     */
    protected TrackManager trackManager;

    protected ProgressBar satellitesProgressBar;

    /**
     * Destroys the ad and rate views and drops every view reference. A hide runnable that is still
     * pending finds rateView or textviewDistance null and does nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (rateView != null) {
            rateView.destroy();
            rateView = null;
        }

        overlayRelativeLayout = null;
        buttonSnapPosition = null;
        tripLabel = null;
        tripDurationLabel = null;
        tripDurationTextView = null;
        tripDistanceLabel = null;
        tripDistanceTextView = null;
        tripAvgSpeedLabel = null;
        tripAvgSpeedTextView = null;
        tripPointsLabel = null;
        tripPointsTextView = null;
        tripIdLabel = null;
        tripIdTextView = null;
        latituteField = null;
        longitudeField = null;
        accuracyField = null;
        bearingField = null;
        altitudeField = null;
        satellitesProgressBar = null;
        satellitesField = null;
        speedField = null;
        dateField = null;
        timeField = null;
        statusText = null;
        textviewDistance = null;
        radioButtonStop = null;
        radioButtonStart = null;
        radioButtonResume = null;
        radioButtonPause = null;
        pulseAnimation = null;
    }

    /**
     * Syncs the buttons to the manager's state without the start, pause or stop alerts. It then
     * may show the rating prompt and, while tracking, the distance label.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume - ");
        updateGui();
        showRate();
        showDistance();
    }

    /**
     * Posts to the UI thread, so any thread may call it; nothing happens while the fragment has no
     * activity. Passing false suppresses the paused and stopped alerts, but the tracking branch
     * still falls through to its toast.
     */
    public void updateGui() {
        Log.d(TAG, "updateGui");

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                switch (trackManager.getState()) {
                    case TRACKING ->
                            turnGuiIntoTrackingState(false);
                    case PAUSED ->
                            turnGuiIntoPausedState(false);
                    case STOPPED ->
                            turnGuiIntoStoppedState(false);
                }
            });
        }
    }

    /**
     * Bound to the main looper, so the hide runnable always touches the view on the UI thread.
     */
    private final Handler hideRateViewHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideRateViewRunnable = () -> {
        if (rateView != null) {
            rateView.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the rating view when Utils judges the recorded trip count high enough. Removing any
     * pending hide before posting a new one restarts the countdown, so each call gives a full ten
     * seconds (10000 ms).
     */
    private void showRate() {
        if (Utils.determineHappyEnoughToAskForRating(TripsDataSource.getInstance().getTripsRecordedByApp())) {
            rateView.setVisibility(View.VISIBLE);
            hideRateViewHandler.removeCallbacks(hideRateViewRunnable);
            hideRateViewHandler.postDelayed(hideRateViewRunnable, 10000L);
        }
    }

    /**
     * Runs the inherited location permission and service start on every start, not only the first.
     */
    @Override
    public void onStart() {
        super.onStart();

        askForLocationPermissionAndStartTrackService();
    }

    /**
     * Hides the chart, share and wiki menu groups whenever this fragment prepares the menu.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.setGroupVisible(R.id.menu_group_chart_trip_dataset, false);
        menu.setGroupVisible(R.id.menu_group_chart_trips_dataset, false);
        menu.setGroupVisible(R.id.menu_group_share_trip, false);
        menu.setGroupVisible(R.id.menu_group_share, false);
        menu.setGroupVisible(R.id.menu_group_chart_view, false);
        menu.setGroupVisible(R.id.menu_group_share_at_wiki, false);
    }

    /**
     * Same pattern as the rating handler: main looper, with a runnable that tolerates a released
     * view.
     */
    private final Handler hideDistanceHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideDistanceRunnable = () -> {
        if (textviewDistance != null) {
            textviewDistance.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Only while tracking, the distance is shown for 10 seconds. INVISIBLE keeps its layout space.
     * The runnable null-checks because the view may be released before it fires. A hide still
     * pending from an earlier resume is replaced, so each resume shows the full 10 seconds.
     */
    private void showDistance() {
        if (trackManager.isTracking()) {
            textviewDistance.setVisibility(View.VISIBLE);
            hideDistanceHandler.removeCallbacks(hideDistanceRunnable);
            hideDistanceHandler.postDelayed(hideDistanceRunnable, 10000);
        }
    }

    /**
     * Cancels any pending hide and hides the rating view at once, so it does not stay up across a
     * pause. While visible is false, onLocationReceived writes no fields and startTracking does
     * nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideRateViewHandler.removeCallbacks(hideRateViewRunnable);
        if (rateView != null) {
            rateView.setVisibility(View.GONE);
        }
        visible = false;
    }

    /**
     * Update GUI when normal tracking starts (or resumed)
     */
    private void turnGuiIntoTrackingState(boolean updateGuiTextView) {
        // Skips all view work once isNotDestroyed reports false, because the view fields may
        // already be null.
        if (isNotDestroyed()) {
            Log.d(TAG, "turnGuiIntoTrackingState");
            rateView.setVisibility(View.GONE);
            // Stop and Pause are offered. Start stays INVISIBLE to keep its layout space, and
            // Resume is GONE.
            radioButtonStop.setVisibility(View.VISIBLE);
            radioButtonStart.setVisibility(View.INVISIBLE);
            radioButtonResume.setVisibility(View.GONE);
            radioButtonPause.setVisibility(View.VISIBLE);
            radioButtonStart.setChecked(false);
            radioButtonStop.setChecked(false);
            radioButtonResume.setChecked(false);
            radioButtonPause.setChecked(false);
            radioButtonStart.clearAnimation();
            blinkStatusText(false);

            // The GPS-fix alert appears only when the caller passes true and the manager has not
            // yet sent its receiving-location notification. Every other case, including every call
            // with false, shows the tracking toast instead. For example, startTracking3 passes
            // true right after startTrip, so before the first fix the user sees the waiting alert.
            if (updateGuiTextView && !trackManager.isReceivingLocationUpdatesNotificationSend()) {
                showAlert(
                        getString(R.string.title_starting_as_soon_gps_fix),
                        getString(R.string.message_starting_as_soon_gps_fix),
                        R.drawable.warning_icon);
            } else {
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, getString(R.string.popup_title_tracking) + " - " + getString(R.string.popup_message_tracking), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Update GUI when tracking stops
     */
    private void turnGuiIntoStoppedState(boolean updateGuiTextView) {
        // Start is the only control offered, and it pulses; Stop and Pause keep their space, and
        // Resume is removed.
        if (isNotDestroyed()) {
            Log.d(TAG, "turnGuiIntoStoppedState");
            radioButtonStop.setVisibility(View.INVISIBLE);
            radioButtonStart.setVisibility(View.VISIBLE);
            radioButtonResume.setVisibility(View.GONE);
            radioButtonPause.setVisibility(View.INVISIBLE);
            radioButtonStart.setChecked(false);
            radioButtonStop.setChecked(false);
            radioButtonResume.setChecked(false);
            radioButtonPause.setChecked(false);
            radioButtonStart.startAnimation(pulseAnimation);
            blinkStatusText(false);

            if (updateGuiTextView) {
                showAlert(
                        getString(R.string.popup_title_stopped_tracking),
                        getString(R.string.popup_message_stopped_tracking),
                        R.drawable.icon_information);
            }

            // Redraws the map at the last position with bearing 0 so the stopped view still shows
            // where the user was.
            updatePositionInMapWithLastReceivedPosition();
        }
    }

    /**
     * Update GUI when tracking is paused
     */
    private void turnGuiIntoPausedState(boolean updateGuiTextView) {
        // Resume takes Pause's place, and this is the only state switch that makes the status text
        // blink.
        if (isNotDestroyed()) {
            Log.d(TAG, "turnGuiIntoPausedState");
            rateView.setVisibility(View.GONE);
            radioButtonStop.setVisibility(View.VISIBLE);
            radioButtonStart.setVisibility(View.INVISIBLE);
            radioButtonResume.setVisibility(View.VISIBLE);
            radioButtonPause.setVisibility(View.GONE);
            radioButtonStart.setChecked(false);
            radioButtonStop.setChecked(false);
            radioButtonResume.setChecked(false);
            radioButtonPause.setChecked(false);
            radioButtonStart.clearAnimation();
            blinkStatusText(true);

            if (updateGuiTextView) {
                showAlert(
                        getString(R.string.popup_title_paused_tracking),
                        getString(R.string.popup_message_paused_tracking),
                        R.drawable.icon_information);
            }

            updatePositionInMapWithLastReceivedPosition();
        }
    }

    /**
     * Uses bearing 0 and passes the manager's current tracking flag to the subclass.
     */
    protected void updatePositionInMapWithLastReceivedPosition() {
        updatePositionInMapWithLastReceivedPosition(0, trackManager.isTracking());
    }

    protected abstract void initMap();

    /**
     * Updates the position in the map
     */
    protected abstract void updatePositionInMapWithLastReceivedPosition(int bearing, boolean track);

    /**
     * Updates the trip details
     */
    private void updateTripDetails() {
        // Does nothing to the views except hide the trip details when the fragment is not added.
        if (isAdded()) {
            Context context = getContext();
            if (context != null && trackManager.isTracking()) {
                // TripUtil builds the figures from the manager and the inherited points source. An
                // empty figure is replaced by the start-walk message rather than left blank.
                TripDetails tripDetails = TripUtil.createTripDetails(context, trackManager, pointsDataSource);

                tripPointsTextView.setText(String.valueOf(tripDetails.getNumberOfPoints()));
                tripIdTextView.setText(String.valueOf(tripDetails.getId()));
                tripDurationTextView.setText(tripDetails.getDuration().isEmpty() ? getString(R.string.message_start_walk) : tripDetails.getDuration());
                tripDistanceTextView.setText(tripDetails.getDistance().isEmpty() ? getString(R.string.message_start_walk) : tripDetails.getDistance());
                tripAvgSpeedTextView.setText(tripDetails.getSpeed().isEmpty() ? getString(R.string.message_start_walk) : tripDetails.getSpeed());
            } else {
                // Comparing against the start-walk text makes this reset and its alert run once.
                // After the first reset the duration field already holds that text, so later calls
                // skip the block.
                if (!tripDurationTextView.getText().equals(getString(R.string.message_start_walk))) {
                    if (!trackManager.isPaused()) {
                        showAlert(
                                getString(R.string.title_received_location),
                                getString(R.string.message_received_location),
                                R.drawable.thumbs_up_circle);
                    }
                    tripDurationTextView.setText(getString(R.string.message_start_walk));
                    tripDistanceTextView.setText(getString(R.string.message_start_walk));
                    tripAvgSpeedTextView.setText(getString(R.string.message_start_walk));
                    tripPointsTextView.setText(getString(R.string.message_start_walk));
                    tripIdTextView.setText(getString(R.string.message_start_walk));
                }
            }
            // Reached on both branches, so the details become visible and the distance label is
            // refreshed even after a reset.
            showTripDetails(true);
        } else {
            showTripDetails(false);
        }
    }

    /**
     * Show or hide trip details
     *
     * @param show <code>true</code> if trip details should be shown, <code>false</code> if they should be hidden
     */
    protected void showTripDetails(boolean show) {
        int visibility = (show) ? View.VISIBLE : View.GONE;

        tripLabel.setVisibility(visibility);
        tripDurationLabel.setVisibility(visibility);
        tripDurationTextView.setVisibility(visibility);
        tripDistanceLabel.setVisibility(visibility);
        tripDistanceTextView.setVisibility(visibility);
        tripAvgSpeedLabel.setVisibility(visibility);
        tripAvgSpeedTextView.setVisibility(visibility);
        tripPointsLabel.setVisibility(visibility);
        tripPointsTextView.setVisibility(visibility);
        tripIdLabel.setVisibility(visibility);
        tripIdTextView.setVisibility(visibility);

        // Copies whatever the distance view holds last, including the start-walk or waiting
        // messages, into the overlay distance label.
        textviewDistance.setText(tripDistanceTextView.getText());
    }

    /**
     * Show waiting for gps fix in the UI
     */
    private void showWaitingForGpsFix() {
        // Fills every value view with the waiting message until the first tracked location
        // replaces it.
        tripDurationTextView.setText(getString(R.string.message_waiting_gps_fix));
        tripDistanceTextView.setText(getString(R.string.message_waiting_gps_fix));
        tripAvgSpeedTextView.setText(getString(R.string.message_waiting_gps_fix));
        tripPointsTextView.setText(getString(R.string.message_waiting_gps_fix));
        tripIdTextView.setText(getString(R.string.message_waiting_gps_fix));

        // The overlay covers the map and the snap button is hidden until turnGuiIntoGpsFixedState
        // runs on the next visible location.
        overlayRelativeLayout.setVisibility(View.VISIBLE);
        buttonSnapPosition.setVisibility(View.INVISIBLE);
        showTripDetails(true);
    }

    /**
     * Remove the waiting UI
     */
    private void turnGuiIntoGpsFixedState() {
        // Runs after every visible location update, not only the first, so repeated calls just
        // keep the overlay hidden.
        overlayRelativeLayout.setVisibility(View.GONE);
        buttonSnapPosition.setVisibility(View.VISIBLE);
    }

    /**
     * Stops tracking without asking for confirmation
     */
    private void stopTrack() {
        // Stops the manager before switching the GUI, so the stopped state and its map redraw read
        // the updated tracking flag.
        trackManager.stopTrip(TrackManager.Origin.MANUAL);
        turnGuiIntoStoppedState(true);

        Analytics.logEvent(getActivity(), "Track", "stop", "");
    }

    /**
     * Starts the tracking, i.e. collecting & storing the data points in a trip
     */
    protected void startTracking() {
        // Ignored while not visible. On API 33 (TIRAMISU) and later, POST_NOTIFICATIONS is a
        // runtime permission, so the start goes through the dispatcher's check; older versions
        // skip straight to startTracking2.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                TrackFragmentPermissionsDispatcher.startTracking1WithPermissionCheck(this);
            } else {
                startTracking2();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive after the view is gone are dropped instead of starting tracking on
        // released views.
        if (isNotDestroyed()) {
            TrackFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    /**
     * The dispatcher calls this when the notification permission is held or has just been granted.
     */
    protected void startTracking1() {
        Log.d(TAG, "startTracking1");
        Analytics.logEvent(getActivity(), "Permissions", "Track", "POST_NOTIFICATIONS_GRANTED");
        startTracking2();
    }

    /**
     * Passes request::proceed as the alert's callback; calling it makes the dispatcher issue the
     * system permission request.
     */
    public void onPostNotificationsShowRationale(PermissionRequest request) {
        Utils.showAlert(
                getActivity(),
                getString(R.string.title_postnotifications_permission),
                getString(R.string.message_postnotifications_permission),
                R.drawable.icon_information,
                0,
                request::proceed
        );
    }

    /**
     * Tracking still starts after the explanation, so a refused notification permission does not
     * block recording.
     */
    public void onPostNotificationsDenied() {
        Utils.showAlert(
                getActivity(),
                getString(R.string.title_postnotifications_permission),
                getString(R.string.message_postnotifications_permission),
                R.drawable.warning_icon
        );
        startTracking2();
    }

    public void onPostNotificationsNeverAskAgain() {
        // Handled like a plain denial: explain, then track.
        onPostNotificationsDenied();
    }

    private void startTracking2() {
        Log.i(TAG, "startTracking2");
        // When the manager is already tracking, this only re-syncs the buttons, with alerts
        // enabled.
        if (!trackManager.isTracking()) {
            // Without location access, it explains and unchecks Start so the button can be tapped
            // again; a connected wearable is told tracking is off.
            if (possibleToReceiveLocation) {
                startTracking3();
            } else {
                showAlert(
                        getString(R.string.title_not_possible_to_track),
                        getString(R.string.message_not_possible_to_track) + "\n\n" + getString(R.string.message_location_permission),
                        R.drawable.warning_icon);
                radioButtonStart.setChecked(false);
                updateWearTrackStatus(false);
            }
        } else {
            turnGuiIntoTrackingState(true);
        }
    }

    private void startTracking3() {
        Log.i(TAG, "startTracking3");
        Context context = getContext();
        if (context != null) {
            // Settings are read fresh on each start, so preference changes apply to the next trip.
            TrackingSettings trackingSettings = SettingsUtils.getTrackingSettings(context);

            trackManager.startTrip(trackingSettings, TrackManager.Origin.MANUAL);
            Analytics.logEvent(context, "Track", "start", trackingSettings.toString());
            // The order matters: startTrip first, then the waiting placeholders, then the tracking
            // state. With true, that state shows the GPS-fix alert until the manager's location
            // notification is sent.
            showWaitingForGpsFix();
            turnGuiIntoTrackingState(true);
            updateWearTrackStatus(true);
        }
    }

    private void updateWearTrackStatus(boolean track) {
        FragmentActivity fragmentActivity = getActivity();
        // Only a MainActivity host is informed; a null activity fails the instanceof test and is
        // skipped.
        if (fragmentActivity instanceof MainActivity) {
            ((MainActivity) fragmentActivity).updateWearTrackStatus(track);
        }
    }

    /**
     * Resume tracking (i.e. continue collecting data points in existing trip)
     */
    protected void resumeTracking() {
        Log.i(TAG, "resumeTracking");
        // The manager is changed only when paused, but the GUI always switches to tracking with
        // alerts, so a resume while tracking just re-syncs the buttons.
        if (trackManager.isPaused()) {
            trackManager.setPaused(false, TrackManager.Origin.MANUAL);
            Analytics.logEvent(getActivity(), "Track", "resume", "");
        }

        turnGuiIntoTrackingState(true);
    }

    /**
     * Stops tracking, i.e. no more data point process for a trip
     */
    protected void stopTracking() {
        Log.i(TAG, "stopTracking");
        // A running trip needs confirmation through the shared stop dialog listener. Otherwise the
        // buttons switch to stopped without an alert.
        if (trackManager.isTracking()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.popup_title_tracking_stop))
                    .setIcon(R.drawable.ic_stop_active)

                    .setMessage(getString(R.string.popup_are_you_sure_title))
                    .setPositiveButton(getString(R.string.popup_are_you_sure_yes), dialogStopTrackingAreYouSureClickListener)
                    .setNegativeButton(getString(R.string.popup_are_you_sure_no), dialogStopTrackingAreYouSureClickListener)
                    .show();
        } else {
            turnGuiIntoStoppedState(false);
        }
    }

    /**
     * Reacts only to checking. The unchecking done by each state switch fires this listener too
     * and must not stop the trip.
     */
    protected final CompoundButton.OnCheckedChangeListener onStopButtonCheckedChangeListenerWithConfirm = (buttonView, isChecked) -> {
        if (isChecked) {
            stopTracking();
        }
    };

    /**
     * The same trigger, but stops at once with no dialog.
     */
    protected final CompoundButton.OnCheckedChangeListener onStopButtonCheckedChangeListenerWithoutConfirm = (buttonView, isChecked) -> {
        if (isChecked) {
            stopTrack();
        }
    };

    private class DialogStopTrackingAreYouSureClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes stops the trip. No re-checks the button for the state the trip is still in,
            // Start while running and Pause while paused. The null checks cover a dialog that
            // outlives the view.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE -> stopTrack();
                case DialogInterface.BUTTON_NEGATIVE -> {
                    if (!trackManager.isPaused()) {
                        if (radioButtonStart != null) {
                            radioButtonStart.setChecked(true);
                        }
                    } else {
                        if (radioButtonPause != null) {
                            radioButtonPause.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    private final DialogStopTrackingAreYouSureClickListener dialogStopTrackingAreYouSureClickListener = new DialogStopTrackingAreYouSureClickListener();

    private class DialogPauseTrackingAreYouSureClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes pauses through the manager, switches to paused with its alert and logs the
            // event. No re-checks Start, because the trip keeps running.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE -> {
                    trackManager.setPaused(true, TrackManager.Origin.MANUAL);
                    turnGuiIntoPausedState(true);
                    Analytics.logEvent(getActivity(), "Track", "pause", "");
                }
                case DialogInterface.BUTTON_NEGATIVE -> {
                    if (radioButtonStart != null) {
                        radioButtonStart.setChecked(true);
                    }
                }
            }
        }
    }

    private final DialogPauseTrackingAreYouSureClickListener dialogPauseTrackingAreYouSureClickListener = new DialogPauseTrackingAreYouSureClickListener();

    /**
     * Pauses tracking, i.e. no more data point process for a trip
     */
    protected void pauseTracking() {
        Log.i(TAG, "pauseTracking");
        // A trip that is already paused only re-syncs the buttons with the paused alert and asks
        // nothing.
        if (!trackManager.isPaused()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.popup_title_tracking_pause))
                    .setIcon(R.drawable.ic_pause_active)
                    .setMessage(getString(R.string.popup_are_you_sure_title))
                    .setPositiveButton(getString(R.string.popup_are_you_sure_yes), dialogPauseTrackingAreYouSureClickListener)
                    .setNegativeButton(getString(R.string.popup_are_you_sure_no), dialogPauseTrackingAreYouSureClickListener)
                    .show();
        } else {
            turnGuiIntoPausedState(true);
        }
    }

    @Override
    public void onLocationReceived(Location lastReceivedLocation) {
        float bearing = 0;

        // The first location, or a null one, leaves bearing at 0. Otherwise it is the direction
        // from the previous fix to this one, in degrees east of true north from -180 to 180.
        if (lastReceivedLocation != null && this.lastReceivedLocation != null) {
            bearing = this.lastReceivedLocation.bearingTo(lastReceivedLocation);
        }

        // Stored even when not visible, so the next bearing is measured from the latest fix.
        this.lastReceivedLocation = lastReceivedLocation;

        if (visible) {
            latituteField.setText(String.format("%.4f", lastReceivedLocation.getLatitude()));
            longitudeField.setText(String.format("%.4f", lastReceivedLocation.getLongitude()));
            // This field shows the fix's own reported bearing, while the map receives the bearing
            // computed between fixes.
            bearingField.setText(String.format("%.2f", lastReceivedLocation.getBearing()) + " degrees");

            Object satellites = null;
            if (lastReceivedLocation.getExtras() != null) {
                satellites = lastReceivedLocation.getExtras().get("satellites");
            }
            // The satellite count is used only when the extras carry it as an Integer. Otherwise
            // the bar resets to 0 and the field is blanked.
            if (satellites instanceof Integer) {
                Integer i = (Integer) satellites;
                satellitesProgressBar.setProgress(i);
                satellitesField.setText(String.valueOf(i));
            } else {
                satellitesProgressBar.setProgress(0);
                satellitesField.setText("");
            }

            // Speed is given in m/s
            float kmHour = ((lastReceivedLocation.getSpeed() / 1000.f) * 3600.f);
            boolean useMile = SettingsUtils.parseFromPreferencesUseMile(getActivity());
            // The km/h value is metres per second divided by 1000 and multiplied by 3600; for
            // example, 1.5 m/s gives 5.4 km/h. The mile branch converts that same km/h value.
            if (!useMile) {
                speedField.setText(String.format("%.1f", kmHour) + " km/h");
                accuracyField.setText(String.format("%.2f", lastReceivedLocation.getAccuracy()) + " m");
                altitudeField.setText(String.format("%.2f", lastReceivedLocation.getAltitude()) + " m");
            } else {
                speedField.setText(String.format("%.1f", MetricHelper.convertKmToMile(kmHour)) + " mph");
                accuracyField.setText(String.format("%.2f", MetricHelper.convertMetersToFeet(lastReceivedLocation.getAccuracy())) + " ft");
                altitudeField.setText(String.format("%.2f", MetricHelper.convertMetersToFeet((float) lastReceivedLocation.getAltitude())) + " ft");
            }

            // Formats the fix's own timestamp in the default locale's date and time styles, not
            // the time of arrival.
            dateField.setText("" + DateFormat.getDateInstance().format(new Date(lastReceivedLocation.getTime())));
            timeField.setText("" + DateFormat.getTimeInstance().format(new Date(lastReceivedLocation.getTime())));

            // The float bearing is rounded to an int for the map; for example, -45.6 becomes -46.
            updatePositionInMapWithLastReceivedPosition(Math.round(bearing), trackManager.isTracking());

            // The trip figures are refreshed only while the manager is tracking; paused or stopped
            // fixes update only the readouts and the map.
            if (trackManager.isTracking()) {
                updateTripDetails();
            }

            // Remove pulsing box
            turnGuiIntoGpsFixedState();
        }
    }
}
