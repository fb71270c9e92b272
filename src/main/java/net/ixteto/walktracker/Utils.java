/*
 * Collects static helpers shared by the app's screens: network checks, trip totals and the rating
 * threshold, banner ads gated on install age, dialogs, tooltips, file reading, and share links and
 * intents. Every dialog helper uses one fragment tag, so showing a dialog first dismisses the one
 * already shown under that tag. Ad eligibility is computed once from the install time and kept in
 * a static field for the rest of the process.
 */
package net.ixteto.walktracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.MyDialogFragment;

public final class Utils {
    private static final String TAG = "Utils";

    /** Delay after which alerts are dismissed automatically. */
    public static final Long ALERT_AUTO_DISMISS_DELAY = 10000L;

    /** Number of days to wait before the ads are shown at all */
    private static final int WAIT_TIME_IN_DAYS_BEFORE_SHOWING_ADS = 30;

    /** Number of trips before the app review dialog is shown */
    private final static int APP_REVIEW_TRIPS_NUMBER = 10;

    /** Minimal number of kilometers before the app review dialog is shown */
    private final static int APP_REVIEW_DISTANCE_MIN = 50;

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private Utils(){}

    /**
     * @param useMobileData denotes if the app should use mobile data or not.
     */
    public static boolean haveNetworkConnection(Context context, boolean useMobileData) {
        boolean hasWifiConnection = false;
        boolean hasMobileConnection = false;

        if (context != null){
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null){
                // Networks are matched by type name, so only entries reporting "WIFI" or "MOBILE"
                // (in any case) count, and each must also be connected.
                for (NetworkInfo network : connectivityManager.getAllNetworkInfo()) {
                    if (network.getTypeName().equalsIgnoreCase("WIFI")){
                        if (network.isConnected()){
                            hasWifiConnection = true;
                        }
                    }
                    else if (network.getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (network.isConnected()) {
                            hasMobileConnection = true;
                        }
                    }
                }
            }
        }

        final boolean limitToWifi = SettingsUtils.parseFromPreferencesLimitMobileDataUsage(context);
        // Any connection is enough when the caller allows mobile data or the user has not limited
        // data use to Wi-Fi. Otherwise only a connected Wi-Fi network counts.
        if (useMobileData || !limitToWifi){
            return hasWifiConnection || hasMobileConnection;
        }

        return hasWifiConnection;
    }

    /**
     * Calculate the total distance traveled of the current list of trips.
     */
    public static int calculateTotalDistance(List<Trip> trips) {
        // Distances are summed as a float and then rounded to the nearest kilometer, so 49.6 km
        // gives 50.
        float totalDistanceTraveled = 0;
        for (Trip trip : trips) {
            totalDistanceTraveled += trip.getDistanceInKilometers();
        }

        return Math.round(totalDistanceTraveled);
    }

    /** Only the tracks that were not manually entered */
    public static List<Trip> filterAutomaticTrips(List<Trip> trips) {
        // Keeps only trips whose source type is INTERNAL_AUTOMATIC, in their original order, in a
        // new mutable list.
        return trips.stream()
                .filter(t -> BasicTrip.SourceType.INTERNAL_AUTOMATIC.equals(t.getSourceType()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static boolean determineHappyEnoughToAskForRating(List<Trip> trips) {
        final int totalDistance = calculateTotalDistance(trips);
        // Both conditions must hold: at least 10 trips, and a rounded total strictly above 50 km.
        // For example, 50.4 km rounds to 50 and fails, while 50.5 km rounds to 51 and passes.
        return trips.size() >= APP_REVIEW_TRIPS_NUMBER && totalDistance > APP_REVIEW_DISTANCE_MIN;
    }

    /**
     * The null value means not yet computed. Once set, the result is reused until the process
     * ends.
     */
    private static Boolean longEnoughInstalledToServeAds = null;

    public static boolean determineLongEnoughInstalledToServeAds(Context context) {
        if (longEnoughInstalledToServeAds == null) {
            final long daysInstalled = retrieveDaysInstalled(context);
            // Eligibility requires more than 30 full days. A failed install-time lookup returns
            // -1, so the answer is cached as false.
            longEnoughInstalledToServeAds = daysInstalled > WAIT_TIME_IN_DAYS_BEFORE_SHOWING_ADS;
        }
        return longEnoughInstalledToServeAds;
    }

    /**
     * Load ad in banner on the specified activity.
     * Note the ad is only shown after the app has been installed for some days.
     */
    public static AdView loadAd(FragmentActivity activity, String adUnitId){
        AdView adView = null;
        // Returns null when the activity is missing, the app is too recently installed, or the
        // container is absent.
        if (activity != null && activity.getBaseContext() != null && determineLongEnoughInstalledToServeAds(activity.getBaseContext())) {
            final RelativeLayout adContainer = activity.findViewById(R.id.adView);
            if (adContainer != null) {
                // Old AdView children are destroyed before removeAllViews, so their resources are
                // released rather than only detached.
                for (int i = 0; i < adContainer.getChildCount(); i++) {
                    View child = adContainer.getChildAt(i);
                    if (child instanceof AdView) {
                        final AdView adViewOld = (AdView) child;
                        adViewOld.destroy();
                    }
                }
                adContainer.removeAllViews();

                // Create the ad and initialize the ad manager
                adView = new AdView(adContainer.getContext());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adUnitId);
                adContainer.addView(adView);

                // Set up the test devices
                final List<String> testDeviceIds = new ArrayList<>(Arrays.asList(activity.getString(R.string.testDevices).split(",")));
                testDeviceIds.add("YOUR_TEST_DEVICE_ID");
                // Test device IDs come from a comma-separated string resource. The configuration
                // is global and is set before the request, so this load already uses it.
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);

                // Request the ad
                final Bundle extras = new Bundle();
                // An empty extras bundle is attached for the mediation adapter, so the request
                // carries no extra parameters.
                final AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
            } else {
                Log.w(TAG, "loadAd - RelativeLayout not found.");
            }
        }
        return adView;
    }

    public static final String TRIP_ID = "TRIP_ID";
    private static final String DIALOG_TAG = "MyDialogFragment";
    /**
     * Show a notification dialog with the given text.
     *
     * @param iconResId the icon to show.
     */
    public static MyDialogFragment showAlert(FragmentActivity activity, String title, String text, int iconResId) {
        // A delay of 0 is passed, which is the value this overload uses for an alert that is not
        // dismissed automatically.
        return showAlert(activity, title, text, iconResId, 0);
    }

    /**
     * Show a notification dialog with the given text.
     * It will be dismissed after the given delay.
     *
     * @param iconResId the icon to show.
     */
    public static MyDialogFragment showAlert(FragmentActivity activity, String title, String text, int iconResId, long autoDismissDelay) {
        // A no-op neutral listener is passed, so callers of this overload get a neutral action
        // that does nothing.
        return showAlert(activity, title, text, iconResId, autoDismissDelay, () -> {});
    }

    public static MyDialogFragment showAlert(FragmentActivity activity, String title, String text, int iconResId, long autoDismissDelay, MyDialogFragment.NeutralButtonListener neutralButtonListener) {
        MyDialogFragment alert = null;

        // Nothing is shown, and null is returned, when the activity is null, finishing or
        // destroyed.
        if (determineIsOkToExecute(activity)) {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            dismissPreviousDialog(fragmentManager);

            alert = MyDialogFragment.Companion.newInstance(title, text, false, iconResId, autoDismissDelay);
            if (neutralButtonListener != null) {
                alert.setNeutralButtonListener(neutralButtonListener);
            }

            //Prevent "java.lang.IllegalStateException : can not perform this action after onSaveInstanceState"
            if (!fragmentManager.isStateSaved()) {
                // After the state is saved, show would throw. The alert is then created but not
                // shown, yet it is still returned.
                alert.show(fragmentManager, DIALOG_TAG);
            }
        }

        return alert;
    }

    private static boolean determineIsOkToExecute(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void showOkCancel(FragmentActivity activity, int resId, String title, String message, MyDialogFragment.PositiveButtonListener listener) {
        // The short form hides the cancel button, sets no negative listener and uses a delay of 0.
        Utils.showOkCancel(activity, resId, title, message, false, listener, null);
    }

    public static void showOkCancel(FragmentActivity activity, int resId, String title, String message, boolean showCancel, MyDialogFragment.PositiveButtonListener listener, MyDialogFragment.NegativeButtonListener negativeButtonListener) {
        if (determineIsOkToExecute(activity)) {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            dismissPreviousDialog(fragmentManager);

            final MyDialogFragment dialogFragment = MyDialogFragment.Companion.newInstance(title, message, showCancel, resId, 0);
            if (listener != null) {
                dialogFragment.setPositiveButtonListener(listener);
            }
            if (negativeButtonListener != null) {
                dialogFragment.setNegativeButtonListener(negativeButtonListener);
            }

            //Prevent "java.lang.IllegalStateException : can not perform this action after onSaveInstanceState" exception
            if (!fragmentManager.isStateSaved()) {
                dialogFragment.show(fragmentManager, DIALOG_TAG);
            }
        }
    }

    /**
     * Looks up the dialog under the shared tag, so at most one helper dialog is visible at a time.
     */
    private static void dismissPreviousDialog(FragmentManager fragmentManager) {
        //Prevent stacking dialogs
        final Fragment previous = fragmentManager.findFragmentByTag(DIALOG_TAG);
        if (previous instanceof MyDialogFragment) {
            final MyDialogFragment previousDialogFragment = (MyDialogFragment)previous;
            // dismissAllowingStateLoss avoids an exception when the fragment manager has already
            // saved its state.
            previousDialogFragment.dismissAllowingStateLoss();
        }
    }

    public static String readFileContents(File file) {
        final StringBuilder text = new StringBuilder();
        try {
            final BufferedReader br = new BufferedReader(new FileReader(file));
            for (String line; (line = br.readLine()) != null; ) {
                // Each line gets '\n' appended, so "\r\n" endings become "\n" and a trailing
                // newline is always added.
                text.append(line).append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            // On a read error, whatever was read so far (possibly nothing) is returned and the
            // error is only logged.
            Log.w(TAG, "readFileContents", e);
        }
        return text.toString();
    }

    private static String createUtmQuery(boolean isFacebook, String campaign, String content) {
        // The prefix decides whether the parameters start a query ("?") or extend one that already
        // exists ("&"). Campaign and content are URI-encoded, and utm_content is left out when
        // content is null.
        return (isFacebook ? "?" : "&")
                + "utm_source=app&utm_medium=share"
                + "&utm_campaign=" + Uri.encode(campaign)
                + (content != null ? "&utm_content=" + Uri.encode(content) : "");
    }

    public static String createShareLink(Context context, String shareId, String source){
        // The shareId is appended to the share_url resource, then "/" and the encoded source, or
        // "na" when source is null.
        return context.getString(R.string.share_url)
                + Uri.encode(shareId)
                + "/" + (source != null ? Uri.encode(source) : "na");
    }

    public static Intent createShareIntent(Context context, String shareId, String name, String source, final File[] files) {
        final Intent intent = new Intent();

        // With a null context, the returned intent is empty, with no action, type or extras.
        if (context != null){
            final ArrayList<Uri> uris = new ArrayList<>();
            // Each file is turned into a content URI through FileProvider, using an authority
            // built from the package name plus a suffix taken from a string resource.
            Arrays.stream(files).forEach(file -> uris.add(FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + context.getString(net.ixteto.walktracker.common.R.string.dot_provider), file)));

            // This flag lets the receiving app read the content URIs without holding its own file
            // permission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            final String extraSubject = String.format(context.getString(R.string.share_subject_track), source != null ? source : "", name == null ? "" : name);
            intent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);

            final String extraText = String.format(context.getString(R.string.share_text), String.format(context.getString(R.string.share_message_track), source != null ? source : ""), context.getString(R.string.app_name_long), createShareLink(context, shareId, source));
            intent.putExtra(Intent.EXTRA_TEXT, extraText);

            final String mimeType;
            final String action;
            if (uris.size() == 1){
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));

                // The name is lowercased first, so "TRACK.GPX" is still recognised as GPX.
                final String toLower = files[0].getName().toLowerCase();
                if (toLower.endsWith(".gpx")) {
                    mimeType = "application/gpx+xml";
                } else if (toLower.endsWith(".png")) {
                    mimeType = "image/png";
                } else if (toLower.endsWith(".jpg")) {
                    mimeType = "image/jpeg";
                } else if (toLower.endsWith(".gif")) {
                    mimeType = "image/gif";
                } else {
                    mimeType = "*/*";
                }

                intent.setData(uris.get(0));
                action = Intent.ACTION_SEND;
            } else {
                mimeType = "*/*";
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                action = Intent.ACTION_SEND_MULTIPLE;
            }

            intent.setAction(action);
            intent.setType(mimeType);
        }

        return intent;
    }

    /**
     * Show a tool tip below the given view, hidden again after the given time.
     */
    public static void showToolTip(Activity activity, View view, String text, long showMilliSeconds) {
        if (activity != null && !activity.isFinishing()) {
            // The tooltip is shown only when the user's tooltip preference is on.
            final boolean showToolTip = SettingsUtils.parseFromPreferencesTooltipShow(activity);
            if (showToolTip) {
                // Get a reference for the custom view layout hint_popup.xml
                final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.hint_popup, null);
                final TextView textView = popupView.findViewById(R.id.messageTextView);
                textView.setText(text);

                // Initialize a new instance of popup window
                final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setElevation(10.0f);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // A transparent background drawable together with focusability lets a touch
                // outside the popup close it.
                mPopupWindow.setFocusable(true);

                // The popup is offset 60 pixels to the right of the anchor and 60 pixels upward,
                // relative to its default position below the anchor.
                mPopupWindow.showAsDropDown(view, 60, -60);
                // The Handler posts to the calling thread's looper. The isShowing check skips the
                // dismissal if the popup was already closed.
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }, showMilliSeconds);
            }
        }
    }

    public static long retrieveDaysInstalled(Context context) {
        long daysInstalled = -1;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            final long installTime = packageInfo.firstInstallTime;
            final long currentTime = System.currentTimeMillis();
            final long diffInMillis = currentTime - installTime;
            // Whole days are truncated, so 47 hours since first install counts as 1 day.
            daysInstalled = TimeUnit.MILLISECONDS.toDays(diffInMillis);

            Log.d(TAG, "retrieveDaysInstalled - Days installed: " + daysInstalled);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "retrieveDaysInstalled - ", e);
        }
        // Returns -1 when the package info cannot be found.
        return daysInstalled;
    }
}
