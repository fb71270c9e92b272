/*
 * Wraps the year-distance chart layout, whose root is a LinearLayout holding a CombinedChart and a
 * title TextView, and exposes both views as fields. inflate creates the tree from
 * R.layout.fragment_distances_year_chart and passes it to bind. bind checks the chart first and
 * then the title, returning a binding only when both exist and otherwise throwing a
 * NullPointerException that names the missing id's resource name.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;

import net.ixteto.walktracker.R;

public final class FragmentDistancesYearChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CombinedChart chartDistancePerYear;

  @NonNull
  public final TextView chartTitle;

  private FragmentDistancesYearChartBinding(@NonNull LinearLayout rootView,
      @NonNull CombinedChart chartDistancePerYear, @NonNull TextView chartTitle) {
    this.rootView = rootView;
    this.chartDistancePerYear = chartDistancePerYear;
    this.chartTitle = chartTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDistancesYearChartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDistancesYearChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_distances_year_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDistancesYearChartBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.chartDistancePerYear;
      CombinedChart chartDistancePerYear = ViewBindings.findChildViewById(rootView, id);
      if (chartDistancePerYear == null) {
        break missingId;
      }

      id = R.id.chartTitle;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout raises ClassCastException here rather than the
      // missing-view error, since both lookups have already succeeded.
      return new FragmentDistancesYearChartBinding((LinearLayout) rootView, chartDistancePerYear,
          chartTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
