package net.ixteto.walktracker.fragments.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.TripAnalytics;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Trip;

/**
 * Base class of a fragment that constructs a chart with stats.
 * Contains functionality to share the chart.
 */
public abstract class ChartFragment extends Fragment {
    /**
     * File that will be shared
     */
    private File fileShare;

    /** Manager of the stats chart */
    protected StatsChartManager statsManager;

    /** Weekly or monthly stats */
    protected TripAnalytics.Stats stats;

    /**
     * Rebuilt on every resume. stats is only recomputed when app-recorded trips exist; with none
     * it keeps its earlier value, which is null on first resume or after onDestroyView.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            statsManager = new StatsChartManager(context);
            final List<Trip> batchList = TripsDataSource.getInstance().getTripsRecordedByApp();
            if (batchList != null && !batchList.isEmpty()) {
                stats = TripAnalytics.calculateStats(batchList,
                        SettingsUtils.parseFromPreferencesStartOfWeek(context),
                        SettingsUtils.parseFromPreferencesStreakMinKm(context));
            }
        }
    }

    /**
     * Must run before updateShareData or createShareIntent, which both use fileShare.
     * requireActivity throws if the fragment is not attached.
     */
    protected void configureShareFile(final String fileName) {
        File path = requireActivity().getExternalFilesDir(null);
        fileShare = new File(path, fileName);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu,
                                    @NonNull final MenuInflater inflater) {
        inflater.inflate(R.menu.fragments_actions, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Show only the share menu group for this fragment
        menu.setGroupVisible(R.id.menu_group_chart_trips_dataset, false);
        menu.setGroupVisible(R.id.menu_group_chart_trip_dataset, false);
        menu.setGroupVisible(R.id.menu_group_share_trip, false);
        menu.setGroupVisible(R.id.menu_group_share, true);
        menu.setGroupVisible(R.id.menu_group_chart_view, false);
        menu.setGroupVisible(R.id.menu_group_share_at_wiki, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; onResume builds both again before they are used.
        statsManager = null;
        stats = null;
    }

    /**
     * Prepares the screenshot for the chart that will be shared
     * @param view for which to take screenshot
     */
    protected void updateShareData(final View view) {
        // On a failed screenshot the old file is deleted so a stale chart is never attached to a
        // later share.
        if (!ScreenshotUtils.takeScreenShotOfView(view, fileShare, null)) {
            // Remove the outdated screenshot
            if (fileShare.exists()) {
                fileShare.delete();
            }
        }
    }

    /**
     * Creates the intent for sharing stats
     * @param title	the title of e.g. a trip
     * @param text the format of the text which describes the trip
     * @param id the id of the trip
     * @return an intent that can be used to share the chart
     */
    protected Intent createShareIntent(final String title,
                                       final String text,
                                       final String id) {
        // If the fragment is not added or has no activity, this empty intent with no action is
        // returned.
        Intent intent = new Intent();
        ArrayList<Uri> uriList = new ArrayList<>();
        String url;

            if (isAdded()) {
                Activity activity = getActivity();
                if (activity != null) {
                    // FileProvider throws IllegalArgumentException unless a provider with this
                    // authority (package name plus dot_provider suffix) is declared and its paths
                    // cover fileShare.
                    Uri uri = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + getString(net.ixteto.walktracker.common.R.string.dot_provider),
                            fileShare);

                    uriList.add(uri);
                    Analytics.logEvent(getActivity(), "Share", title, "");
                    url = Utils.createShareLink(activity, id, null);

                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    // The text format receives three arguments in this order: title, long app
                    // name, share link.
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(text, title, getString(R.string.app_name_long), url));
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    // get(0) cannot fail because exactly one URI was added above.
                    intent.setDataAndType(uriList.get(0), "*/*");
                    // setFlags replaces any flags set earlier; the grant lets the receiving app
                    // read the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

        return intent;
    }

}
