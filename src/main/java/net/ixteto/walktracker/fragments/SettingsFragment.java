/*
 * Shows the preference screen defined in R.xml.preferences and gives four entries custom click
 * handling. The battery optimization entry opens the system settings list. The offline maps entry
 * shows an information alert. The privacy and contact support entries are handed to the hosting
 * SettingsActivity. onResume writes the app version into the general settings category title,
 * because that lookup needs the fragment's view.
 */
package net.ixteto.walktracker.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.activities.SettingsActivity;

/**
 * Fragment for custom implementation of preferences
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    private static final String TAG = "SettingsFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences are inflated first so the findPreference calls below can resolve them. Each
        // lookup is null-checked, so a key missing from the XML just leaves that entry without a
        // handler.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        final Preference appOptimizationPreference = findPreference(getString(R.string.pref_appOptimization));
        if (appOptimizationPreference != null) {
            // Returning true marks the click as handled.
            appOptimizationPreference.setOnPreferenceClickListener(preference -> {
                openAppOptimizationSettings();
                return true;
            });
        }

        final Preference offlineMapsPreference = findPreference(getString(R.string.pref_offlineMaps));
        if (offlineMapsPreference != null) {
            offlineMapsPreference.setOnPreferenceClickListener(preference -> {
                // The click only shows an information alert; nothing else is changed here.
                Utils.showAlert(getActivity(),
                    getString(R.string.title_offline_maps),
                    getString(R.string.message_offline_maps_restart),
                    R.drawable.icon_information
                );
                return true;
            });
        }

        final Preference privacyCreditsPreference = findPreference(getString(R.string.pref_PrivacyPolicyCredits));
        if (privacyCreditsPreference != null) {
            privacyCreditsPreference.setOnPreferenceClickListener(preference -> {
                final FragmentActivity activity = getActivity();
                // Handed to the hosting SettingsActivity. Under any other host the click does
                // nothing but is still reported as handled.
                if(activity instanceof SettingsActivity) {
                    ((SettingsActivity) activity).onClickPrivacyCredits(preference.getContext());
                }
                return true;
            });
        }

        final Preference contactSupportPreference = findPreference(getString(R.string.pref_ContactSupport));
        if (contactSupportPreference != null) {
            contactSupportPreference.setOnPreferenceClickListener(preference -> {
                final FragmentActivity activity = getActivity();
                if(activity instanceof SettingsActivity) {
                    ((SettingsActivity) activity).onClickContactSupport(preference.getContext());
                }
                return true;
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on each resume rather than in onCreatePreferences, because that runs before the view
        // exists and getAppVersion needs getView.
        final PreferenceCategory generalSettingsPreferenceCategory = findPreference(getString(R.string.pref_GeneralSettings));
        if (generalSettingsPreferenceCategory != null) {
            generalSettingsPreferenceCategory.setTitle("Version: " + getAppVersion());
        }
    }

    private String getAppVersion() {
        // Stays "UNDEFINED" when there is no view or the package lookup throws.
        String appVersion = "UNDEFINED";

        if(getView() != null && getView().getContext() != null) {
            try {
                Context context = getView().getContext();
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "getAppVersion", e);
            }
        }

        return appVersion;
    }

    private void openAppOptimizationSettings() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            // Opens the system list of battery optimization exemptions. It runs only while
            // attached to an activity.
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
