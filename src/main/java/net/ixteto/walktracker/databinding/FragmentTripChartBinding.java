/*
 * Binds the fragment_trip_chart layout. The inflate methods create the view tree and hand it to
 * bind. bind looks up a title TextView and two LineChart views by id and builds the binding only
 * when all three exist. The LinearLayout root serves both as the root and as the charts field.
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

import com.github.mikephil.charting.charts.LineChart;

import net.ixteto.walktracker.R;

public final class FragmentTripChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chartTitle2;

  @NonNull
  public final LineChart chartView1;

  @NonNull
  public final LineChart chartView2;

  @NonNull
  public final LinearLayout charts;

  /**
   * Private and called only from bind, which passes rootView twice: once as the root and once as
   * charts.
   */
  private FragmentTripChartBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chartTitle2, @NonNull LineChart chartView1, @NonNull LineChart chartView2,
      @NonNull LinearLayout charts) {
    this.rootView = rootView;
    this.chartTitle2 = chartTitle2;
    this.chartView1 = chartView1;
    this.chartView2 = chartView2;
    this.charts = charts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTripChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand below, so bind receives the layout
    // root rather than parent.
    View root = inflater.inflate(R.layout.fragment_trip_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTripChartBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view; its id is reported below.
    int id;
    // The three lookups share one labeled block, so the first missing id reaches the exception
    // below with id still set to it.
    missingId: {
      id = R.id.chartTitle2;
      TextView chartTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle2 == null) {
        break missingId;
      }

      id = R.id.chartView1;
      LineChart chartView1 = ViewBindings.findChildViewById(rootView, id);
      if (chartView1 == null) {
        break missingId;
      }

      id = R.id.chartView2;
      LineChart chartView2 = ViewBindings.findChildViewById(rootView, id);
      if (chartView2 == null) {
        break missingId;
      }

      // charts is not looked up; the root itself is used. charts and getRoot therefore return the
      // same LinearLayout, and a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout charts = (LinearLayout) rootView;

      return new FragmentTripChartBinding((LinearLayout) rootView, chartTitle2, chartView1,
          chartView2, charts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
