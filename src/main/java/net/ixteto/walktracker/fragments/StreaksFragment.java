/*
 * Shows streak and distance statistics as a small HTML table in a WebView, and shares it as an
 * image. onResume rebuilds the table each time the fragment resumes, from the inherited stats and
 * from the trips recorded by the app. Distances are converted to miles when that preference is
 * set. The share menu item refreshes the image from the WebView before opening the chooser.
 */
package net.ixteto.walktracker.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Locale;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.internal.ChartFragment;

/**
 * A fragment for displaying Streaks results.
 */
public class StreaksFragment extends ChartFragment {
    /**
     * File name given to the ChartFragment share setup in onCreateView.
     */
    private static final String FILE_SHARE = "streaks.png";

    /**
     * A WebView is used to render the HTML table, not plain text.
     */
    private WebView textStreaks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_streaks, container, false);

        textStreaks = view.findViewById(R.id.textStreaks);

        configureShareFile(FILE_SHARE);

        // This fragment has a options menu that we would like to participate in
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (textStreaks != null) {
            // The WebView is destroyed together with the fragment's view and the field cleared, so
            // onOptionsItemSelected then passes null to updateShareData.
            textStreaks.destroy();
            textStreaks = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        List<Trip> trips = TripsDataSource.getInstance().getTripsRecordedByApp();

        // The table is rebuilt only when stats exist and at least one trip was recorded. Otherwise
        // the WebView keeps whatever it showed before.
        if (stats != null && trips != null && !trips.isEmpty()) {
            Context context = getContext();
            if (context != null) {
                DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.getDefault());

                // Get chart settings
                boolean useMile = SettingsUtils.parseFromPreferencesUseMile(context);

                // The total is an int. In miles it is converted and rounded again to a whole
                // number.
                int totalDistance = Utils.calculateTotalDistance(trips);
                if (useMile) {
                    totalDistance = Math.round(MetricHelper.convertKmToMile(totalDistance));
                }

                // The best week is rounded to whole km before the mile conversion and rounded
                // again after it. For example, 12.6 km is first rounded to 13, and 13 km is then
                // converted.
                long bestWeekDistance = Math.round(stats.bestWeekDistance());
                if (useMile) {
                    bestWeekDistance = Math.round(MetricHelper.convertKmToMile(bestWeekDistance));
                }

                // FIXME translate
                String html = "<style>* { font-size: 12px; }</style>";
                html += "<h2>Streaks</h2><table>";
                if (stats.longestStreak() > 0 && stats.longestStart() != null) {
                    html += "<tr><td>Longest:</td><td>" + stats.longestStreak() +" days</td><td>Started at: " + stats.longestStart().format(formatter) + "</td></tr>";
                }
                // With no current streak, the table shows the last finished streak and whether
                // today already has an activity. With a running streak it shows the previous one,
                // the current one marked (*) when it is the longest, and a risk line when today
                // has no activity yet.
                if (stats.currentStreak() == 0) {
                    if (stats.lastStreak() > 0 && stats.lastStart() != null) {
                        html += "<tr><td>Last:</td><td>" + stats.lastStreak() + " days</td><td>Started at: " + stats.lastStart().format(formatter) + "</td></tr>";
                    }
                    if (stats.didActivityToday()) {
                        html += "<tr><td>Current:</td><td>"+ getString(R.string.streak_start_today_activity_yes) +"</td><td></td></tr>";
                    } else {
                        html += "<tr><td>Current:</td><td>"+ getString(R.string.streak_start_today_activity_no) +"</td><td></td></tr>";
                    }
                } else {
                    if (stats.previousStreak() > 0 && stats.previousStart() != null) {
                        html += "<tr><td>Previous:</td><td>" + stats.previousStreak() +  " days</td><td>Started at: " + stats.previousStart().format(formatter) + "</td></tr>";
                    }
                    if (stats.currentStart() != null) {
                        html += "<tr><td>Current" + (stats.isCurrentStreakLongest() ? " (*) " : "") + ":</td><td>" + stats.currentStreak() + " days</td><td>Started at: " + stats.currentStart().format(formatter) + "</td></tr>";
                    }
                    if (!stats.didActivityToday()) {
                        html += "<tr><td></td><td>" + getString(R.string.streak_risk)+"</td></tr>";
                    }
                }
                html += "<tr><td>" + getString(R.string.message_number_of_trips) + "</td><td>" + trips.size() + "</td></tr>";
                // DecimalFormat("#") prints the whole number with no decimals or grouping.
                html += "<tr><td>" + getString(R.string.message_total_distance) + "</td><td>" + new DecimalFormat("#").format(totalDistance) + " " + getString(useMile ? R.string.chart_miles : R.string.chart_km) + "</td></tr>";
                // The best week row appears only if its rounded distance is above zero and a start
                // date exists. It is marked (*) when the current week is the best.
                if (bestWeekDistance > 0 && stats.bestWeekStart() != null) {
                    html += "<tr><td>Best week" + (stats.isCurrentWeekBest() ? " (*) " : "") + ":</td><td>" + new DecimalFormat("#").format(bestWeekDistance) + " " + getString(useMile ? R.string.chart_miles : R.string.chart_km) + "</td><td>" + stats.bestWeekStart().format(formatter) + "</td></tr>";
                }
                html += "</table>";
                textStreaks.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // Update image before sharing
            updateShareData(textStreaks);
            // Share
            startActivity(Intent.createChooser(createShareIntent(getString(R.string.share_subject_streaks), getString(R.string.share_text), "streaks"), getString(R.string.share_action_text)));
        }

        // Returns true for every menu item, not only share.
        return true;
    }
}
