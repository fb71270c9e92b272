/*
 * Shows the distance walked per year as a chart and shares that chart as a picture from the
 * options menu. The chart is rebuilt from the inherited stats and statsManager on every resume, so
 * it catches up with data changed while the fragment was hidden. The binding exists only between
 * onCreateView and onDestroyView, and every method here that uses it runs inside that span.
 */
package net.ixteto.walktracker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.databinding.FragmentDistancesYearChartBinding;
import net.ixteto.walktracker.fragments.internal.ChartFragment;

/**
 * A fragment showing the distance per year.
 */
public class DistancesYearChartFragment extends ChartFragment {
    /**
     * Name of the image written for sharing.
     */
    private static final String FILE_SHARE = "distances_year_chart.png";

    private FragmentDistancesYearChartBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDistancesYearChartBinding.inflate(inflater, container, false);

        configureShareFile(FILE_SHARE);

        setHasOptionsMenu(true);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding keeps the destroyed view tree from being held until the next
        // onCreateView.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without stats the manager leaves the chart as it is.
        if (statsManager != null) {
            statsManager.createDistancePerYearChart(stats, binding.chartDistancePerYear);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // The chart image is written to the file set by configureShareFile before the intent
            // that points at it is built.
            updateShareData(binding.chartDistancePerYear);
            startActivity(Intent.createChooser(createShareIntent(getString(R.string.charts_tab_distance_per_year), getString(R.string.share_text), "distances_year"), getString(R.string.share_action_text)));
        }

        // Returns true for every item, so items other than share also count as handled here.
        return true;
    }
}
