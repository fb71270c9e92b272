/*
 * Wraps the distances chart layout's root LinearLayout and its four required child views in one
 * object with typed fields: two combined charts, a range slider and a web view. Callers either
 * inflate the layout through inflate, which may attach it to a parent and then calls bind, or pass
 * an already inflated view to bind. bind looks up each child by id and throws with the resource
 * name of the first id it cannot find.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.slider.RangeSlider;

import net.ixteto.walktracker.R;

public final class FragmentDistancesChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CombinedChart chartDistancePerWeek;

  @NonNull
  public final CombinedChart chartDistancePerYear;

  @NonNull
  public final RangeSlider rangeSliderchartDistancePerWeek;

  @NonNull
  public final WebView textStreaks;

  private FragmentDistancesChartBinding(@NonNull LinearLayout rootView,
      @NonNull CombinedChart chartDistancePerWeek, @NonNull CombinedChart chartDistancePerYear,
      @NonNull RangeSlider rangeSliderchartDistancePerWeek, @NonNull WebView textStreaks) {
    this.rootView = rootView;
    this.chartDistancePerWeek = chartDistancePerWeek;
    this.chartDistancePerYear = chartDistancePerYear;
    this.rangeSliderchartDistancePerWeek = rangeSliderchartDistancePerWeek;
    this.textStreaks = textStreaks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDistancesChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDistancesChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, which bind
    // then casts; attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_distances_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDistancesChartBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup and the block is left at the first view not found,
    // so after the block id names exactly that missing view.
    missingId: {
      id = R.id.chartDistancePerWeek;
      CombinedChart chartDistancePerWeek = ViewBindings.findChildViewById(rootView, id);
      if (chartDistancePerWeek == null) {
        break missingId;
      }

      id = R.id.chartDistancePerYear;
      CombinedChart chartDistancePerYear = ViewBindings.findChildViewById(rootView, id);
      if (chartDistancePerYear == null) {
        break missingId;
      }

      id = R.id.rangeSliderchartDistancePerWeek;
      RangeSlider rangeSliderchartDistancePerWeek = ViewBindings.findChildViewById(rootView, id);
      if (rangeSliderchartDistancePerWeek == null) {
        break missingId;
      }

      id = R.id.textStreaks;
      WebView textStreaks = ViewBindings.findChildViewById(rootView, id);
      if (textStreaks == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentDistancesChartBinding((LinearLayout) rootView, chartDistancePerWeek,
          chartDistancePerYear, rangeSliderchartDistancePerWeek, textStreaks);
    }
    // For example, if only textStreaks is absent, id still holds R.id.textStreaks and the message
    // ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
