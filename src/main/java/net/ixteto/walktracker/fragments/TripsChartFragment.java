/*
 * Shows the trips recorded by the app in a combined chart, with a two-thumb date slider that
 * narrows the chart, and shares a PNG of the chart together with a CSV of the trips. onCreateView
 * builds the TripsChartManager and the two share file paths, and onResume reloads the trips,
 * resets the slider bounds and hands the trips to the manager. The options menu switches chart
 * series on and off. Share writes both files and sends them as FileProvider URIs. The trips list
 * loaded in onResume is also the one written to the CSV, and every use of chartManager is
 * null-checked because it is dropped in onDestroyView.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.slider.RangeSlider;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.internal.ScreenshotUtils;
import net.ixteto.walktracker.fragments.internal.TripsChartManager;
import net.ixteto.walktracker.trip.CsvTripsMetadataCreator;

public class TripsChartFragment extends Fragment {
    private static final String TAG = "TripsChartFragment";
    private static final String FILE_TRIPS_CHART = "trips_chart.png";
    private static final String FILE_TRIPS_CSV = "trips.csv";
    private RangeSlider rangeSlider;
    private CombinedChart chartView;
    private File fileTripsChart;
    private File fileTripsCsv;
    /**
     * Set on each resume and read when sharing; it may be null if the data source returns null.
     */
    private List<Trip> trips;
    /**
     * Null when no context was available at view creation or after the view is destroyed.
     */
    private TripsChartManager chartManager;

    public TripsChartFragment() {
        // Required empty public constructor
    }

    public static TripsChartFragment newInstance() {
        return new TripsChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View myView = inflater.inflate(R.layout.fragment_trips_chart,
                container, false);

        chartView = myView.findViewById(R.id.chartView);

        rangeSlider = myView.findViewById(R.id.rangeSlider);
        // Slider values are epoch milliseconds held as floats; labels show them as local dates in
        // the device time zone.
        rangeSlider.setLabelFormatter(value -> Instant.ofEpochMilli((long) value).atZone(ZoneId.systemDefault()).toLocalDate().format(TripsChartManager.FORMAT_DATE));
        // Added before chartManager exists, so the null check also covers changes made before the
        // manager is created; only a two-thumb value list is passed on as from/to.
        rangeSlider.addOnChangeListener((slider, value, fromUser) -> {
            List<Float> rangeValues = slider.getValues();
            if (rangeValues.size() == 2 && chartManager != null) {
                chartManager.changeDateRange(rangeValues.get(0), rangeValues.get(1));
            }

        });

        Context context = getContext();
        if (context != null) {
            chartManager = new TripsChartManager(context, chartView);
        }

        // Both files sit in the app-specific external directory and are overwritten on every
        // share; FileProvider.getUriForFile throws IllegalArgumentException if the provider does
        // not expose this path.
        File outputDir = requireActivity().getExternalFilesDir(null);
        fileTripsChart = new File(outputDir, FILE_TRIPS_CHART);
        fileTripsCsv = new File(outputDir, FILE_TRIPS_CSV);

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);

        return myView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view hierarchy; later menu callbacks then see a null manager and
        // skip chart updates.
        chartView = null;
        rangeSlider = null;
        chartManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so trips recorded while the screen was hidden appear.
        trips = TripsDataSource.getInstance().getTripsRecordedByApp();

        // A null or empty list leaves the slider and chart as they were.
        if (trips != null && !trips.isEmpty()) {
            // The last trip is taken as the earliest and the first as the latest, so the list is
            // read as newest first; as floats, epoch times near 1.7e12 ms are rounded to multiples
            // of 2^17 = 131072 ms, about two minutes.
            float minDate = trips.get(trips.size() - 1).getEndPointTime();
            float maxDate = trips.get(0).getEndPointTime();
            if (maxDate <= minDate) {
                // RangeSlider needs valueFrom below valueTo, so a single trip, or trips that end
                // within one float step (below) of each other, get a range one day wide
                // (24 × 60 × 60 × 1000 ms).
                maxDate = minDate + 86400000; // 86400000 = 1 day
            }

            // Bounds are set first, then both thumbs are placed at the ends so the full range is
            // selected.
            rangeSlider.setValueFrom(minDate);
            rangeSlider.setValueTo(maxDate);
            rangeSlider.setValues(minDate, maxDate);

            if (chartManager != null) {
                chartManager.createChartOfTrips(trips);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.menu_group_chart_trips_dataset, true);
        menu.setGroupVisible(R.id.menu_group_chart_trip_dataset, false);
        menu.setGroupVisible(R.id.menu_group_share_trip, false);
        menu.setGroupVisible(R.id.menu_group_share, true);
        menu.setGroupVisible(R.id.menu_group_chart_view, false);
        menu.setGroupVisible(R.id.menu_group_share_at_wiki, false);
        // The series follow the checkable items, which keep the user's choice.
        if (chartManager != null) {
            chartManager.setShowAvgSpeed(menu.findItem(R.id.action_show_avg_speed).isChecked());
            chartManager.setShowDistance(menu.findItem(R.id.action_show_distance).isChecked());
            chartManager.setShowElevationGain(menu.findItem(R.id.action_show_elevation_gain_trips).isChecked());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragments_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_share) {
            // Shared only when both the picture and the CSV file were written
            if (updateShareData()) {
                Intent intent = getShareIntent();
                startActivity(Intent.createChooser(intent, getString(R.string.share_action_text)));
            }
        } else if (id == R.id.action_show_avg_speed) {
            // The menu does not flip checkable items by itself, so the handler toggles the check
            // mark and passes the new state on.
            item.setChecked(!item.isChecked());
            if (chartManager != null) {
                chartManager.setShowAvgSpeed(item.isChecked());
            }
        } else if (id == R.id.action_show_distance) {
            item.setChecked(!item.isChecked());
            if (chartManager != null) {
                chartManager.setShowDistance(item.isChecked());
            }
        } else if (id == R.id.action_show_elevation_gain_trips) {
            item.setChecked(!item.isChecked());
            if (chartManager != null) {
                chartManager.setShowElevationGain(item.isChecked());
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Every item matched above counts as handled.
        return true;
    }

    private boolean updateShareData() {
        // Captures the chart as currently drawn, so the picture shows the selected date range and
        // visible series.
        boolean screenshotSuccess = ScreenshotUtils.takeScreenShotOfView(chartView, fileTripsChart, null);

        // Removes an older picture so a failed capture leaves no image behind.
        if (!screenshotSuccess && fileTripsChart.exists()) {
            fileTripsChart.delete();
        }

        CsvTripsMetadataCreator csvTripsMetadataCreator = new CsvTripsMetadataCreator(getActivity());
        // The CSV gets every loaded trip, not only those inside the slider range.
        csvTripsMetadataCreator.setTrips(trips);

        // A CSV failure is logged, and then nothing is shared.
        if (!csvTripsMetadataCreator.create(true, fileTripsCsv)) {
            Log.e(TAG, "updateShareData - Failed to create CSV file.");
            return false;
        }
        return screenshotSuccess;
    }

    private Intent getShareIntent() {
        Intent intent = new Intent();
        ArrayList<Uri> uriList = new ArrayList<>();

        // When detached, an intent with no action or files is returned.
        if (!isAdded()) {
            return intent;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return intent;
        }

        // The authority is the package name plus the dot_provider string and has to match the
        // provider declared for the app.
        uriList.add(FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + getString(net.ixteto.walktracker.common.R.string.dot_provider),
                fileTripsChart)
        );
        uriList.add(FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + getString(net.ixteto.walktracker.common.R.string.dot_provider),
                fileTripsCsv)
        );

        Analytics.logEvent(getActivity(), "Share", TAG, "");
        String subject = getString(R.string.share_subject_chart_of_trips);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The text fills the share_text format with the subject, the app's long name and a share
        // link.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), subject, getString(R.string.app_name_long), Utils.createShareLink(activity, "ttc", null)));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        // The chart URI doubles as the intent data with a wildcard type, and the read grant lets
        // the receiving app open both content URIs; setFlags replaces any flags set before.
        intent.setDataAndType(uriList.get(0), "*/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }
}
