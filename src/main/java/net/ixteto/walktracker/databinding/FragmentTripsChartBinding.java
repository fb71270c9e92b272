/*
 * Binds the fragment_trips_chart layout to a CombinedChart and a RangeSlider found by id under a
 * LinearLayout root. Both inflate methods inflate without attaching, add the root to parent if
 * asked, then call bind. bind checks the chart first and the slider second. It throws a
 * NullPointerException naming the first id that has no view.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.slider.RangeSlider;

import net.ixteto.walktracker.R;

public final class FragmentTripsChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CombinedChart chartView;

  @NonNull
  public final RangeSlider rangeSlider;

  private FragmentTripsChartBinding(@NonNull LinearLayout rootView, @NonNull CombinedChart chartView,
      @NonNull RangeSlider rangeSlider) {
    this.rootView = rootView;
    this.chartView = chartView;
    this.rangeSlider = rangeSlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTripsChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripsChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_trips_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTripsChartBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view; its id is reported below.
    int id;
    // If both views are missing, only chartView is reported, because its lookup runs first and
    // breaks out before the slider is checked.
    missingId: {
      id = R.id.chartView;
      CombinedChart chartView = ViewBindings.findChildViewById(rootView, id);
      if (chartView == null) {
        break missingId;
      }

      id = R.id.rangeSlider;
      RangeSlider rangeSlider = ViewBindings.findChildViewById(rootView, id);
      if (rangeSlider == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed, so a wrong root type shows up as
      // ClassCastException rather than as the missing-view message.
      return new FragmentTripsChartBinding((LinearLayout) rootView, chartView, rangeSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
