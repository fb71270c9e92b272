/*
 * Hosts the preferences screen and handles its actions: opening the market and privacy pages,
 * composing a support email, and launching the map picker and the Wear OS check for results. The
 * map picker's result returns through onActivityResult under REQUEST_CODE_SELECT_MAP_FILE. Only a
 * complete name and file pair is written to preferences through SettingsUtils. External links go
 * through openExternalUrl, which logs each attempt to Analytics and catches launch failures, so a
 * device without a matching app logs an error instead of throwing.
 */
package net.ixteto.walktracker.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.io.File;

import net.ixteto.Utils;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;

public class SettingsActivity extends FragmentActivity  {
    private static final String TAG = SettingsActivity.class.getSimpleName();
 
    /**
     * The request codes tell results apart in onActivityResult. Only the map-file code is acted
     * on, and the switch ignores the Wear OS result.
     */
    private static final int    REQUEST_CODE_SELECT_MAP_FILE      = 0;
    private static final int    REQUEST_CODE_INSTALL_AT_WEAROS    = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Support for 'edge-to-edge'
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Utils.applyWindowInsetsListener(findViewById(R.id.rootLayout), null);
        
        // With readAgain set to false, defaults from the preferences XML are only applied once, so
        // values the user has already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    public void onRequestRateClicked(View v) {
        openExternalUrl(v.getContext(), R.string.app_market_url);
    }

    /**
     * It takes a Context rather than a View, unlike onRequestRateClicked, so it cannot be wired as
     * a layout onClick handler and is called from code.
     */
    public void onClickPrivacyCredits(Context c) {
        openExternalUrl(c, R.string.pref_PrivacyPolicyCredits_link);
    }

    public void onClickContactSupport(Context c) {
        if(null!=c) {
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The
            // recipient and subject come from string resources.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.pref_ContactSupport_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pref_ContactSupport_subject));

            // Without an email app the failure is logged, as in openExternalUrl.
            try {
                c.startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "onClickContactSupport", e);
            }
        }
    }

    private void openExternalUrl(Context c, int urlResourceId) {
        if(null!=c) {
            // The URL is resolved from this activity's resources, while the Intent is started from
            // the passed Context.
            String url = getString(urlResourceId);

            Analytics.logEvent(c, TAG, "openExternalUrl - ", url);

            try {
                c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (IllegalStateException | ActivityNotFoundException e) {
                Log.e(TAG, "openExternalUrl - " + url, e);
                Analytics.logEvent(c, "Errors", "openExternalUrl - ", url + e.getMessage());
            }
        }
    }

    // --- Callbacks to show other activities ---
    
    public void onSelectMap(View v) {
        Intent intent = new Intent(v.getContext(), SelectMapActivity.class);
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(intent,  REQUEST_CODE_SELECT_MAP_FILE);
    }

    public void onInstallAtWearOsClicked(View v) {
        Intent intent = new Intent(v.getContext(), CheckWearActivity.class);
        startActivityForResult(intent, REQUEST_CODE_INSTALL_AT_WEAROS);
    }

    // --- Activity result handling ---

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (REQUEST_CODE_SELECT_MAP_FILE):
                if (Activity.RESULT_OK == resultCode) {
                    if(null!=data) {
                        Bundle extras = data.getExtras();
                        if (null != extras) {
                            // Both values are read as Object and type-checked, so a missing extra
                            // or one of the wrong type fails instanceof and nothing is saved. A
                            // cancelled pick, or a map returned without extras, leaves the
                            // previous preferences untouched.
                            Object resultFriendlyNameObj = extras.get(SelectMapActivity.INTENT_RESULT_LOCAL_FILE_FRIENDLY_NAME);
                            Object resultLocalFileObj     = extras.get(SelectMapActivity.INTENT_RESULT_LOCAL_FILE_LOCATION);
                            if (resultLocalFileObj instanceof File) {
                                final File resultLocalFile = (File) resultLocalFileObj;
                                if (resultFriendlyNameObj instanceof String) {
                                    final String resultFriendlyName = (String) resultFriendlyNameObj;

                                    Log.d(TAG, "onActivityResult - SELECT_MAP_FILE - friendlyName:" + resultFriendlyName + ", localFile: " + resultLocalFile);
                                    // Name and location are only written together, after both
                                    // checks pass, so the two preferences stay in step.
                                    SettingsUtils.putToPreferencesOfflineMapFriendlyName(this, resultFriendlyName);
                                    SettingsUtils.putToPreferencesOfflineMapLocation(this, resultLocalFile);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
