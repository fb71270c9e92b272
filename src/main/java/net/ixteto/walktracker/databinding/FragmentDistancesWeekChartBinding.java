/*
 * Wraps the week-distance chart layout, whose LinearLayout root holds a CombinedChart, a title
 * TextView and a RangeSlider, so callers reach those views as fields instead of looking them up.
 * Callers either inflate the layout through inflate, which hands the new tree to bind, or pass an
 * already inflated tree to bind directly. bind looks up each child by id in a fixed order and
 * builds the binding only when all three are found; otherwise it throws a NullPointerException
 * naming the first id that was missing.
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
import com.google.android.material.slider.RangeSlider;

import net.ixteto.walktracker.R;

public final class FragmentDistancesWeekChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CombinedChart chartDistancePerWeek;

  @NonNull
  public final TextView chartTitle;

  @NonNull
  public final RangeSlider rangeSliderchartDistancePerWeek;

  private FragmentDistancesWeekChartBinding(@NonNull LinearLayout rootView,
      @NonNull CombinedChart chartDistancePerWeek, @NonNull TextView chartTitle,
      @NonNull RangeSlider rangeSliderchartDistancePerWeek) {
    this.rootView = rootView;
    this.chartDistancePerWeek = chartDistancePerWeek;
    this.chartTitle = chartTitle;
    this.rangeSliderchartDistancePerWeek = rangeSliderchartDistancePerWeek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDistancesWeekChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDistancesWeekChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root layout params suited to it;
    // attachToRoot is false and attaching happens through addView below, so with attachToParent
    // true a null parent fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_distances_week_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDistancesWeekChartBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below; the end of
    // the block is never reached normally, because its last step returns.
    missingId: {
      id = R.id.chartDistancePerWeek;
      CombinedChart chartDistancePerWeek = ViewBindings.findChildViewById(rootView, id);
      if (chartDistancePerWeek == null) {
        break missingId;
      }

      id = R.id.chartTitle;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.rangeSliderchartDistancePerWeek;
      RangeSlider rangeSliderchartDistancePerWeek = ViewBindings.findChildViewById(rootView, id);
      if (rangeSliderchartDistancePerWeek == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type raises
      // ClassCastException here, after all three lookups have passed.
      return new FragmentDistancesWeekChartBinding((LinearLayout) rootView,
          chartDistancePerWeek, chartTitle, rangeSliderchartDistancePerWeek);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
