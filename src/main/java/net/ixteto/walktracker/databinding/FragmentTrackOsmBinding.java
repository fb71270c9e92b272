/*
 * Binds the fragment_track_osm layout to typed view references. The two inflate methods create the
 * view tree, and bind does every lookup, whether the root came from inflate or from the caller.
 * bind looks up 49 views by id in a fixed order and keeps each one in a local. The private
 * constructor is called only when every lookup succeeds, and it stores each view in a public final
 * field. The first id that yields no view ends the walk with a NullPointerException, so a partly
 * built binding never exists. The root must be a RelativeLayout, because both bind and getRoot
 * treat it as one.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.views.RateView;

public final class FragmentTrackOsmBinding implements ViewBinding {
  /**
   * The inflated layout root. It is kept private and exposed only through getRoot, which returns
   * it typed as RelativeLayout rather than as a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * TextView01 through TextView09 are bound like every other field. Each must exist under its own
   * id inside the root, or bind fails on the first one absent.
   */
  @NonNull
  public final TextView TextView01;

  @NonNull
  public final TextView TextView02;

  @NonNull
  public final TextView TextView03;

  @NonNull
  public final TextView TextView04;

  @NonNull
  public final TextView TextView05;

  @NonNull
  public final TextView TextView06;

  @NonNull
  public final TextView TextView07;

  @NonNull
  public final TextView TextView08;

  @NonNull
  public final TextView TextView09;

  @NonNull
  public final TextView accuracyTextView;

  @NonNull
  public final TextView altitudeTextView;

  @NonNull
  public final TextView bearingTextView;

  @NonNull
  public final ToggleButton buttonSnapPosition;

  @NonNull
  public final GridLayout content;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView gpsLabel;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final TextView hintOffline;

  @NonNull
  public final TextView latitudeTextView;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView longitudeTextView;

  @NonNull
  public final ImageView northSymbol;

  /**
   * Typed TextView because bind assigns the view found under this id to a TextView local, so the
   * layout must put a TextView or a subclass there.
   */
  @NonNull
  public final TextView overlayRelativeLayout;

  @NonNull
  public final RadioGroup radioGroupMain;

  @NonNull
  public final RadioButton radioPause;

  @NonNull
  public final RadioButton radioResume;

  @NonNull
  public final RadioButton radioStart;

  @NonNull
  public final RadioButton radioStop;

  /**
   * A RateView from the app's views package. bind only locates it and casts it, so any setup it
   * needs is left to the code holding this binding.
   */
  @NonNull
  public final RateView rateView;

  @NonNull
  public final ProgressBar satellitesProgressBar;

  @NonNull
  public final TextView satellitesTextView;

  /**
   * The SlidingDrawer and the handle ImageView are separate fields. bind looks each one up on its
   * own and does not check how they sit relative to each other.
   */
  @NonNull
  public final SlidingDrawer slidingDrawer1;

  @NonNull
  public final TextView speedTextView;

  @NonNull
  public final TextView textviewDistance;

  @NonNull
  public final TextView textviewStatus;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final TextView tripAvgSpeedLabel;

  @NonNull
  public final TextView tripAvgSpeedTextView;

  @NonNull
  public final TextView tripDistanceLabel;

  @NonNull
  public final TextView tripDistanceTextView;

  @NonNull
  public final TextView tripDurationLabel;

  @NonNull
  public final TextView tripDurationTextView;

  @NonNull
  public final TextView tripIdLabel;

  @NonNull
  public final TextView tripIdTextView;

  @NonNull
  public final TextView tripLabel;

  @NonNull
  public final TextView tripPointsLabel;

  @NonNull
  public final TextView tripPointsTextView;

  @NonNull
  public final LinearLayout tripStatisticsLayout;

  @NonNull
  public final WebView webview;

  /**
   * Private, so instances come only from bind, which passes each argument only after its lookup
   * returned non-null. The argument order in bind's call must match this parameter list, because
   * many parameters share the TextView type and a swap would still compile.
   */
  private FragmentTrackOsmBinding(@NonNull RelativeLayout rootView, @NonNull TextView TextView01,
      @NonNull TextView TextView02, @NonNull TextView TextView03, @NonNull TextView TextView04,
      @NonNull TextView TextView05, @NonNull TextView TextView06, @NonNull TextView TextView07,
      @NonNull TextView TextView08, @NonNull TextView TextView09, @NonNull TextView accuracyTextView,
      @NonNull TextView altitudeTextView, @NonNull TextView bearingTextView,
      @NonNull ToggleButton buttonSnapPosition, @NonNull GridLayout content,
      @NonNull TextView dateTextView, @NonNull TextView gpsLabel, @NonNull ImageView handle,
      @NonNull TextView hintOffline, @NonNull TextView latitudeTextView,
      @NonNull LinearLayout linearLayout2, @NonNull TextView longitudeTextView,
      @NonNull ImageView northSymbol, @NonNull TextView overlayRelativeLayout,
      @NonNull RadioGroup radioGroupMain, @NonNull RadioButton radioPause,
      @NonNull RadioButton radioResume, @NonNull RadioButton radioStart,
      @NonNull RadioButton radioStop, @NonNull RateView rateView,
      @NonNull ProgressBar satellitesProgressBar, @NonNull TextView satellitesTextView,
      @NonNull SlidingDrawer slidingDrawer1, @NonNull TextView speedTextView,
      @NonNull TextView textviewDistance, @NonNull TextView textviewStatus,
      @NonNull TextView timeTextView, @NonNull TextView tripAvgSpeedLabel,
      @NonNull TextView tripAvgSpeedTextView, @NonNull TextView tripDistanceLabel,
      @NonNull TextView tripDistanceTextView, @NonNull TextView tripDurationLabel,
      @NonNull TextView tripDurationTextView, @NonNull TextView tripIdLabel,
      @NonNull TextView tripIdTextView, @NonNull TextView tripLabel,
      @NonNull TextView tripPointsLabel, @NonNull TextView tripPointsTextView,
      @NonNull LinearLayout tripStatisticsLayout, @NonNull WebView webview) {
    // Plain assignments with no null checks, relying on bind to have checked every reference
    // before calling.
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.TextView02 = TextView02;
    this.TextView03 = TextView03;
    this.TextView04 = TextView04;
    this.TextView05 = TextView05;
    this.TextView06 = TextView06;
    this.TextView07 = TextView07;
    this.TextView08 = TextView08;
    this.TextView09 = TextView09;
    this.accuracyTextView = accuracyTextView;
    this.altitudeTextView = altitudeTextView;
    this.bearingTextView = bearingTextView;
    this.buttonSnapPosition = buttonSnapPosition;
    this.content = content;
    this.dateTextView = dateTextView;
    this.gpsLabel = gpsLabel;
    this.handle = handle;
    this.hintOffline = hintOffline;
    this.latitudeTextView = latitudeTextView;
    this.linearLayout2 = linearLayout2;
    this.longitudeTextView = longitudeTextView;
    this.northSymbol = northSymbol;
    this.overlayRelativeLayout = overlayRelativeLayout;
    this.radioGroupMain = radioGroupMain;
    this.radioPause = radioPause;
    this.radioResume = radioResume;
    this.radioStart = radioStart;
    this.radioStop = radioStop;
    this.rateView = rateView;
    this.satellitesProgressBar = satellitesProgressBar;
    this.satellitesTextView = satellitesTextView;
    this.slidingDrawer1 = slidingDrawer1;
    this.speedTextView = speedTextView;
    this.textviewDistance = textviewDistance;
    this.textviewStatus = textviewStatus;
    this.timeTextView = timeTextView;
    this.tripAvgSpeedLabel = tripAvgSpeedLabel;
    this.tripAvgSpeedTextView = tripAvgSpeedTextView;
    this.tripDistanceLabel = tripDistanceLabel;
    this.tripDistanceTextView = tripDistanceTextView;
    this.tripDurationLabel = tripDurationLabel;
    this.tripDurationTextView = tripDurationTextView;
    this.tripIdLabel = tripIdLabel;
    this.tripIdTextView = tripIdTextView;
    this.tripLabel = tripLabel;
    this.tripPointsLabel = tripPointsLabel;
    this.tripPointsTextView = tripPointsTextView;
    this.tripStatisticsLayout = tripStatisticsLayout;
    this.webview = webview;
  }

  /**
   * Satisfies ViewBinding with a covariant return, so callers get the RelativeLayout without a
   * cast. It is the same object bind received as rootView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent. The root's layout_ attributes therefore get no
   * LayoutParams from a container until someone adds the view to one.
   */
  @NonNull
  public static FragmentTrackOsmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it. parent may be null only when attachToParent is false, since
   * with true parent.addView is called on it.
   */
  @NonNull
  public static FragmentTrackOsmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asks to attach. Passing parent still
    // lets LayoutInflater build LayoutParams for the root from the parent's type. Attaching is
    // done separately below, because an attaching inflate would return parent instead of the
    // layout root that bind needs.
    View root = inflater.inflate(R.layout.fragment_track_osm, parent, false);
    // The view is attached before bind runs, so if bind then throws, the new view is already a
    // child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding from an existing view tree by running the lookups in a fixed order. Each
   * lookup can fail in two ways. A null result takes the missing-view path below. A view of
   * another class under the id throws ClassCastException when it is assigned to its typed local,
   * and that case bypasses the missing-view message. Once every lookup passes, rootView is cast to
   * RelativeLayout for the constructor.
   */
  @NonNull
  public static FragmentTrackOsmBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view; its id is reported below.
    int id;
    // A labeled block used as a forward jump. break missingId skips the return and lands on the
    // error path, with id still naming the view just looked up.
    missingId: {
      // id is set before each lookup, so at a break it holds exactly the failing id. For example,
      // if TextView01 is found but TextView02 is not, the block exits with id equal to
      // R.id.TextView02, and the later ids are never checked.
      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.TextView02;
      TextView TextView02 = ViewBindings.findChildViewById(rootView, id);
      if (TextView02 == null) {
        break missingId;
      }

      id = R.id.TextView03;
      TextView TextView03 = ViewBindings.findChildViewById(rootView, id);
      if (TextView03 == null) {
        break missingId;
      }

      id = R.id.TextView04;
      TextView TextView04 = ViewBindings.findChildViewById(rootView, id);
      if (TextView04 == null) {
        break missingId;
      }

      id = R.id.TextView05;
      TextView TextView05 = ViewBindings.findChildViewById(rootView, id);
      if (TextView05 == null) {
        break missingId;
      }

      id = R.id.TextView06;
      TextView TextView06 = ViewBindings.findChildViewById(rootView, id);
      if (TextView06 == null) {
        break missingId;
      }

      id = R.id.TextView07;
      TextView TextView07 = ViewBindings.findChildViewById(rootView, id);
      if (TextView07 == null) {
        break missingId;
      }

      id = R.id.TextView08;
      TextView TextView08 = ViewBindings.findChildViewById(rootView, id);
      if (TextView08 == null) {
        break missingId;
      }

      id = R.id.TextView09;
      TextView TextView09 = ViewBindings.findChildViewById(rootView, id);
      if (TextView09 == null) {
        break missingId;
      }

      id = R.id.accuracyTextView;
      TextView accuracyTextView = ViewBindings.findChildViewById(rootView, id);
      if (accuracyTextView == null) {
        break missingId;
      }

      id = R.id.altitudeTextView;
      TextView altitudeTextView = ViewBindings.findChildViewById(rootView, id);
      if (altitudeTextView == null) {
        break missingId;
      }

      id = R.id.bearingTextView;
      TextView bearingTextView = ViewBindings.findChildViewById(rootView, id);
      if (bearingTextView == null) {
        break missingId;
      }

      id = R.id.buttonSnapPosition;
      ToggleButton buttonSnapPosition = ViewBindings.findChildViewById(rootView, id);
      if (buttonSnapPosition == null) {
        break missingId;
      }

      id = R.id.content;
      GridLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.gpsLabel;
      TextView gpsLabel = ViewBindings.findChildViewById(rootView, id);
      if (gpsLabel == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.hintOffline;
      TextView hintOffline = ViewBindings.findChildViewById(rootView, id);
      if (hintOffline == null) {
        break missingId;
      }

      id = R.id.latitudeTextView;
      TextView latitudeTextView = ViewBindings.findChildViewById(rootView, id);
      if (latitudeTextView == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.longitudeTextView;
      TextView longitudeTextView = ViewBindings.findChildViewById(rootView, id);
      if (longitudeTextView == null) {
        break missingId;
      }

      id = R.id.northSymbol;
      ImageView northSymbol = ViewBindings.findChildViewById(rootView, id);
      if (northSymbol == null) {
        break missingId;
      }

      id = R.id.overlayRelativeLayout;
      TextView overlayRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayRelativeLayout == null) {
        break missingId;
      }

      id = R.id.radioGroupMain;
      RadioGroup radioGroupMain = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupMain == null) {
        break missingId;
      }

      id = R.id.radioPause;
      RadioButton radioPause = ViewBindings.findChildViewById(rootView, id);
      if (radioPause == null) {
        break missingId;
      }

      id = R.id.radioResume;
      RadioButton radioResume = ViewBindings.findChildViewById(rootView, id);
      if (radioResume == null) {
        break missingId;
      }

      id = R.id.radioStart;
      RadioButton radioStart = ViewBindings.findChildViewById(rootView, id);
      if (radioStart == null) {
        break missingId;
      }

      id = R.id.radioStop;
      RadioButton radioStop = ViewBindings.findChildViewById(rootView, id);
      if (radioStop == null) {
        break missingId;
      }

      id = R.id.rateView;
      RateView rateView = ViewBindings.findChildViewById(rootView, id);
      if (rateView == null) {
        break missingId;
      }

      id = R.id.satellitesProgressBar;
      ProgressBar satellitesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (satellitesProgressBar == null) {
        break missingId;
      }

      id = R.id.satellitesTextView;
      TextView satellitesTextView = ViewBindings.findChildViewById(rootView, id);
      if (satellitesTextView == null) {
        break missingId;
      }

      id = R.id.slidingDrawer1;
      SlidingDrawer slidingDrawer1 = ViewBindings.findChildViewById(rootView, id);
      if (slidingDrawer1 == null) {
        break missingId;
      }

      id = R.id.speedTextView;
      TextView speedTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedTextView == null) {
        break missingId;
      }

      id = R.id.textviewDistance;
      TextView textviewDistance = ViewBindings.findChildViewById(rootView, id);
      if (textviewDistance == null) {
        break missingId;
      }

      id = R.id.textviewStatus;
      TextView textviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textviewStatus == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.tripAvgSpeedLabel;
      TextView tripAvgSpeedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tripAvgSpeedLabel == null) {
        break missingId;
      }

      id = R.id.tripAvgSpeedTextView;
      TextView tripAvgSpeedTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripAvgSpeedTextView == null) {
        break missingId;
      }

      id = R.id.tripDistanceLabel;
      TextView tripDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tripDistanceLabel == null) {
        break missingId;
      }

      id = R.id.tripDistanceTextView;
      TextView tripDistanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripDistanceTextView == null) {
        break missingId;
      }

      id = R.id.tripDurationLabel;
      TextView tripDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tripDurationLabel == null) {
        break missingId;
      }

      id = R.id.tripDurationTextView;
      TextView tripDurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripDurationTextView == null) {
        break missingId;
      }

      id = R.id.tripIdLabel;
      TextView tripIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (tripIdLabel == null) {
        break missingId;
      }

      id = R.id.tripIdTextView;
      TextView tripIdTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripIdTextView == null) {
        break missingId;
      }

      id = R.id.tripLabel;
      TextView tripLabel = ViewBindings.findChildViewById(rootView, id);
      if (tripLabel == null) {
        break missingId;
      }

      id = R.id.tripPointsLabel;
      TextView tripPointsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tripPointsLabel == null) {
        break missingId;
      }

      id = R.id.tripPointsTextView;
      TextView tripPointsTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripPointsTextView == null) {
        break missingId;
      }

      id = R.id.tripStatisticsLayout;
      LinearLayout tripStatisticsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tripStatisticsLayout == null) {
        break missingId;
      }

      // The last id checked. A missing webview is reported only when every earlier view was found,
      // because any earlier failure breaks out first.
      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all 49 lookups found their views. The RelativeLayout cast on rootView is
      // the one check the missing-view path does not cover.
      return new FragmentTrackOsmBinding((RelativeLayout) rootView, TextView01, TextView02,
          TextView03, TextView04, TextView05, TextView06, TextView07, TextView08, TextView09,
          accuracyTextView, altitudeTextView, bearingTextView, buttonSnapPosition, content,
          dateTextView, gpsLabel, handle, hintOffline, latitudeTextView, linearLayout2,
          longitudeTextView, northSymbol, overlayRelativeLayout, radioGroupMain, radioPause,
          radioResume, radioStart, radioStop, rateView, satellitesProgressBar, satellitesTextView,
          slidingDrawer1, speedTextView, textviewDistance, textviewStatus, timeTextView,
          tripAvgSpeedLabel, tripAvgSpeedTextView, tripDistanceLabel, tripDistanceTextView,
          tripDurationLabel, tripDurationTextView, tripIdLabel, tripIdTextView, tripLabel,
          tripPointsLabel, tripPointsTextView, tripStatisticsLayout, webview);
    }
    // Turns the numeric id into the package:type/entry name that getResourceName returns, so the
    // message names the view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, even when several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
