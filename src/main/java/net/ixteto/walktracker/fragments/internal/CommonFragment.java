package net.ixteto.walktracker.fragments.internal;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.common.TaskRunner;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.services.TrackService;
import net.ixteto.walktracker.services.TrackServiceManager;
import net.ixteto.walktracker.tasks.ActivityRecognitionTask;

/**
 * Base class for common functionality
 */
public abstract class CommonFragment extends Fragment implements TrackServiceManager.TrackServiceManagerListener {
    private static final String TAG = "CommonFragment";
    /**
     * Duration in milliseconds to dismiss any alert (defaults to 10 sec.)
     */
    protected static final Long ALERT_AUTO_DISMISS_DELAY = 10000L;
    protected boolean visible;
    protected boolean mapInit = false;
    protected Location lastReceivedLocation = null;
    protected PointsDataSource pointsDataSource;
    protected TextView statusText;
    protected boolean possibleToReceiveLocation;
    /**
     * True from the first ask until the grant is handled or denial is reported; repeat asks are
     * refused while it is set.
     */
    protected boolean pendingLocationReq = false;

    private static final String MANUFACTURER_SAMSUNG = "SAMSUNG";
    private static final String MANUFACTURER_GOOGLE = "GOOGLE";
    private static final String ANALYTICS_ACTION_BATTERY_OPTIMIZATION = "BatteryOptimization";

    /** Info message is shown only once! */
    private static boolean batteryOptimizationInfoShown = false;

    /**
     * Blocks a second activity-recognition request while one is in progress; cleared on grant or
     * on denial.
     */
    private boolean pendingActivityUpdatesReq = false;

    /**
     * Methods inheriting this class must implement this method.
     */
    @Override
    public abstract void onLocationReceived(Location location);

    /**
     * Replays the last location so a fragment that was hidden shows current data again.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        if (lastReceivedLocation != null) {
            onLocationReceived(lastReceivedLocation);
        }

        // Completes a pending start when the permission was granted outside the result callback.
        // onAccessFineLocationGranted clears the flag, so this runs once.
        if (pendingLocationReq &&
            ContextCompat.checkSelfPermission(requireContext(), permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onAccessFineLocationGranted();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; the pending flag and the motion-detection settings decide whether
        // anything is asked.
        requestForActivityUpdates();
    }

    @Override
    public void onStop() {
        // The service is stopped only when neither tracking nor following is active.
        super.onStop();
        // Stop the TrackService only if not tracking anymore by this app
        if (!(TrackManager.getInstance().isTracking() || FollowManager.getInstance().isFollowing())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.stopService(new Intent(activity, TrackService.class));
            }
        }
    }

    /**
     * Subclasses call this through super, so the location (request 1) and activity-recognition
     * (request 0) results reach CommonFragmentPermissionsDispatcher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isNotDestroyed()) {
            CommonFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    /**
     * @return False when fragment not attached, destroyed or added etc.
     */
    protected boolean isNotDestroyed() {
        // Every condition must hold; a fragment being removed, detached or without a view counts
        // as destroyed.
        return (!isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null);
    }

    /**
     * statusText must be set by the subclass first. The fade lasts 500 ms each way and reverses
     * endlessly, giving one blink per second. INVISIBLE keeps its layout space.
     */
    protected void blinkStatusText(final boolean blink) {
        if (blink) {
            final Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the time of the blink with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            statusText.startAnimation(anim);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.clearAnimation();
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    //************************************
    //******* TRACK SERVICE **************
    //************************************
    /**
     * Show a dialog asking the end-user accept the requirement for the use of his current location,
     * then start the track service.
     */
    protected void askForLocationPermissionAndStartTrackService() {
        // The flag is set before any dialog appears, so a second call while the dialog is open is
        // refused. possibleToReceiveLocation stays false until the GPS check passes.
        if (isAdded() && !pendingLocationReq) {
            possibleToReceiveLocation = false;
            Log.d(TAG,"askForLocationPermissionAndStartTrackService - startTrackServiceWithPermissionCheck");
            pendingLocationReq = true;
            if (ContextCompat.checkSelfPermission(requireContext(),
                    permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission to use Fine Location not granted yet: explain first. Cancel ends the
                // request, so the next start asks again.
                Utils.showOkCancel(getActivity(),
                        R.drawable.icon_information,
                        getString(R.string.title_location_permission),
                        getString(R.string.message_location_permission_long),
                        false,
                        () -> CommonFragmentPermissionsDispatcher.startTrackServiceWithPermissionCheck(CommonFragment.this),
                        () -> pendingLocationReq = false);
            } else {
                // Permission granted already, continue...
                CommonFragmentPermissionsDispatcher.startTrackServiceWithPermissionCheck(CommonFragment.this);
            }
        } else {
            // Note 'isAdded' will only be true if in an activity context, for example a dialog etc.
            String message = "Fragment not added, or pending permission request already: not asking permissions c.q. starting TrackService.";
            Log.e(TAG,"askForLocationPermissionAndStartTrackService - " + message);
            Analytics.logEvent(getActivity(), TAG, "askForLocationPermissionAndStartTrackService - ", message);
        }
    }

    /**
     * Show a dialog asking the end-user accept the requirement for the use of activity recognition,
     * then start activity recognition. Does nothing when motion detection is disabled.
     */
    private void requestForActivityUpdates() {
        if (isAdded() && !pendingActivityUpdatesReq) {
            Log.d(TAG,"requestForActivityUpdates - ");
            // When both motion-detection settings are off, this returns without setting the
            // pending flag, so nothing is requested.
            if (!SettingsUtils.parseFromPreferencesMotionDetectionNotifications(getActivity()) &&
                    !SettingsUtils.parseFromPreferencesMotionDetectionGeneral(getActivity())) {
                String message = "DISABLED - not asking permissions.";
                Analytics.logEvent(getActivity(), "ActRec", "requestForActivityUpdates - ",message);
                return;
            }

            // Prevent multiple simultaneous permission requests
            pendingActivityUpdatesReq = true;
            if (ContextCompat.checkSelfPermission(requireContext(),
                    permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                Utils.showOkCancel(getActivity(),
                        R.drawable.icon_information,
                        getString(R.string.title_actrecog_permission),
                        getString(R.string.message_actrecog_permission),
                        // Set confirmation button grey i.e. not positive
                        true,
                        () -> CommonFragmentPermissionsDispatcher.startActivityRecognitionWithPermissionCheck(CommonFragment.this),
                        // Negative button (i.e. cancel); disable encase permission is denied
                        () -> disableMotionDetection("POPUP"));
            } else {
                // Permission granted already, continue...
                CommonFragmentPermissionsDispatcher.startActivityRecognitionWithPermissionCheck(CommonFragment.this);
            }
        } else {
            // Note 'isAdded' will only be true if in an activity context, for example a dialog etc.
            String message = "Fragment not added, or pending permission request already: not asking permissions.";
            Analytics.logEvent(getActivity(), TAG, "requestForActivityUpdates - ", message);
        }
    }

    /**
     * Called when activity recognition permission is granted. Starts activity recognition.
     */
    public void startActivityRecognition() {
        onActivityRecognitionGranted();
    }

    /**
     * Acts only while a request is pending. Clearing the flag first means a repeated callback does
     * not start a second task. The task result is ignored.
     */
    private void onActivityRecognitionGranted() {
        if (pendingActivityUpdatesReq) {
            pendingActivityUpdatesReq = false;
            Context context = getContext();
            if (context != null) {
                TaskRunner runner = new TaskRunner();
                ActivityRecognitionTask task = new ActivityRecognitionTask(context);
                runner.executeAsync(task, result -> {
                    // Nothing to do
                });
            }
        }
    }

    /**
     * De-activate motion detection.
     */
    private void disableMotionDetection(String source) {
        // Turning off both settings makes later calls to requestForActivityUpdates return early,
        // so the user is not asked again.
        SettingsUtils.putToPreferencesMotionDetectionNotifications(getActivity(), false);
        SettingsUtils.putToPreferencesMotionDetectionGeneral(getActivity(), false);
        String message = "DISABLED BY";
        Analytics.logEvent(getActivity(), "ActRec", message, source);
    }

    /**
     * Called when Activity Recognition permission is denied.
     */
    public void onActivityRecognitionDenied() {
        Utils.showAlert(getActivity(),
                getString(R.string.title_actrecog_permission),
                getString(R.string.message_actrecog_permission),
                R.drawable.warning_icon);
        // Reset so the request can be made again once motion detection is re-enabled.
        pendingActivityUpdatesReq = false;
        disableMotionDetection("PERMISSIONS DIALOG");
    }

    /**
     * Called when Activity Recognition permission is denied (with never ask again).
     */
    public void onActivityRecognitionNeverAskAgain() {
        // Reuse general message
        onActivityRecognitionDenied();
    }

    /**
     * Opens the battery optimization settings.
     */
    private void openBatteryOptimizationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // The settings screen opens in its own task. Fragment.startActivity throws if the fragment
        // is not attached.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void showAlert(String title, String message, int icon) {
        // The alert closes by itself after ALERT_AUTO_DISMISS_DELAY (10 s).
        Utils.showAlert(getActivity(), title, message, icon, ALERT_AUTO_DISMISS_DELAY);
    }

    /**
     * Called when Location permissions are denied. Shows an alert.
     */
    public void onAccessFineLocationDenied() {
        Utils.showAlert(getActivity(),
                getString(R.string.title_location_permission),
                getString(R.string.message_location_permission),
                R.drawable.warning_icon);
        // Reset so a later askForLocationPermissionAndStartTrackService call can ask again.
        pendingLocationReq = false;
    }

    /**
     * Called when Location permission is denied (with never ask again).
     */
    public void onAccessFineLocationNeverAskAgain() {
        // Reuse general message
        onAccessFineLocationDenied();
    }

    /**
     * Called when Location permission is granted. Start the track service.
     */
    public void startTrackService() {
        onAccessFineLocationGranted();
    }

    /**
     * Runs only while a request is pending, and clears the flag first. If GPS is off the user is
     * sent to location settings, and the service is not started until the next ask.
     */
    private void onAccessFineLocationGranted() {
        Log.d(TAG,"*** START TRACK SERVICE");

        if (pendingLocationReq) {
            pendingLocationReq = false;

            LocationManager locationManager = (LocationManager) requireActivity()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // GPS...have to be enabled by user..
                    String title = getString(R.string.title_must_enable_gps);
                    String message = getString(R.string.message_must_enable_gps) + " " + getString(R.string.app_name);
                    Utils.showOkCancel(getActivity(),
                            R.drawable.warning_icon,
                            title,
                            message,
                            () -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            });
                } else {
                    // GPS enabled...anyway; get started only once.
                    possibleToReceiveLocation = true;
                    // The listener is added even when the service is already running; the service
                    // itself is started only once.
                    TrackServiceManager trackServiceManager = TrackServiceManager.getInstance();
                    if (isAdded()) {
                        trackServiceManager.addListener(CommonFragment.this);
                        if (!trackServiceManager.isStarted()) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                trackServiceManager.startTrackService(activity);

                                String manufacturer = Build.MANUFACTURER.toUpperCase();
                                // The battery-optimization info is limited to API 34+ on Samsung
                                // or Google devices, once per process. It is logged to analytics
                                // whether or not optimization is ignored.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                                        (MANUFACTURER_SAMSUNG.equals(manufacturer) || MANUFACTURER_GOOGLE.equals(manufacturer)) &&
                                        !batteryOptimizationInfoShown) {
                                    batteryOptimizationInfoShown = true;
                                    PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                                    boolean isIgnoring = pm.isIgnoringBatteryOptimizations(activity.getPackageName());
                                    Analytics.logEvent(activity, TAG, ANALYTICS_ACTION_BATTERY_OPTIMIZATION, Boolean.toString(isIgnoring));

                                    if (!isIgnoring) {
                                        Utils.showOkCancel(getActivity(),
                                                R.drawable.warning_icon,
                                                getString(R.string.title_battery_optimization_disable),
                                                getString(R.string.message_battery_optimization_disable_long),
                                                // Set confirmation button grey i.e. not positive
                                                true,

                                                () -> {
                                                    // The consent request runs whichever button is
                                                    // pressed; on confirm it runs before the settings
                                                    // screen opens.
                                                    performConsentRequest();
                                                    openBatteryOptimizationSettings();
                                                },
                                                this::performConsentRequest);
                                    }
                                } else {
                                    // Devices outside the battery-info condition, or a second
                                    // start in the same process, go straight to the consent
                                    // request.
                                    performConsentRequest();
                                }
                            } else {
                                Log.e(TAG, "onAccessFineLocationGranted - Activity is null.");
                            }
                        }
                    }
                }
            }
        }
    }

    private void performConsentRequest() {
        FragmentActivity activity = getActivity();
        // Only MainActivity performs the consent request; any other host skips it.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).performConsentRequest();
        }
    }

}
