package net.ixteto.walktracker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.databinding.FragmentDistancesWeekChartBinding;
import net.ixteto.walktracker.fragments.internal.ChartFragment;
import net.ixteto.walktracker.fragments.internal.StatsChartManager;

/**
 * A fragment showing the distance per week, limited to the weeks within the range slider.
 */
public class DistancesWeekChartFragment extends ChartFragment {
    /**
     * Name of the image written for sharing.
     */
    private static final String FILE_SHARE = "distances_week_chart.png";

    private FragmentDistancesWeekChartBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDistancesWeekChartBinding.inflate(inflater, container, false);

        // Slider values are epoch milliseconds, shown as a date in the device's time zone.
        binding.rangeSliderchartDistancePerWeek.setLabelFormatter(value -> Instant.ofEpochMilli((long) value).atZone(ZoneId.systemDefault()).toLocalDate().format(StatsChartManager.FORMAT_DATE));
        binding.rangeSliderchartDistancePerWeek.addOnChangeListener((slider, value, fromUser) -> {
            List<Float> values = slider.getValues();
            // Before the chart is built the manager ignores the range change.
            if (values.size() == 2 && statsManager != null) {
                statsManager.changeDateWeekRange(values.get(0), values.get(1));
            }
        });

        configureShareFile(FILE_SHARE);

        setHasOptionsMenu(true);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // stats holds at least one week whenever it was computed, since it comes from a non-empty
        // list of trips.
        if (statsManager != null && stats != null) {
            // A bar is placed at the start of its week, so the range begins with the first week
            // rather than the first trip. A single week gets a range one day wide, as valueFrom
            // must be below valueTo.
            float startTime = Collections.min(stats.distancePerWeek().keySet()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            float endTime = Collections.max(stats.distancePerWeek().keySet()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 86400000f;

            binding.rangeSliderchartDistancePerWeek.setValueFrom(startTime);
            binding.rangeSliderchartDistancePerWeek.setValueTo(endTime);
            binding.rangeSliderchartDistancePerWeek.setValues(startTime, endTime);

            statsManager.createDistancePerWeekChart(stats, binding.chartDistancePerWeek, startTime, endTime);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            updateShareData(binding.chartDistancePerWeek);
            startActivity(Intent.createChooser(createShareIntent(getString(R.string.charts_tab_distance_per_week), getString(R.string.share_text), "distances_week"), getString(R.string.share_action_text)));
        }

        return true;
    }
}
