/*
 * Inflates or attaches to the fragment_track_offline layout and exposes each of its id-bearing
 * widgets as a typed, final field, so callers avoid repeated findViewById calls and casts. Both
 * inflate overloads inflate the layout resource without attaching it, optionally add it to a
 * parent, and then pass the root to bind. bind looks up every required id in a fixed sequence and
 * builds the object only when all are found; otherwise it throws naming the first absent id.
 * Instances are immutable after construction, and their fields are valid only while the inflated
 * view tree they point into stays in use.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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

import org.mapsforge.map.android.view.MapView;

public final class FragmentTrackOfflineBinding implements ViewBinding {
  /**
   * The layout's outermost view, kept private and exposed only through getRoot; bind casts it to
   * RelativeLayout, so the layout's root element must be that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The nine numbered text views are stored like every other field: each holds the descendant
   * whose id matches the field name, found once in bind and never looked up again.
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

  /**
   * Typed as ToggleButton because bind assigns the result of the id lookup to that type; if the
   * layout element with this id changes class, bind fails with a ClassCastException rather than
   * returning null.
   */
  @NonNull
  public final ToggleButton buttonSnapPosition;

  @NonNull
  public final Button buttonWarning;

  @NonNull
  public final GridLayout content;

  @NonNull
  public final FrameLayout currentPositionOverlay;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView gpsLabel;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final TextView latitudeTextView;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView longitudeTextView;

  /**
   * A mapsforge MapView found in the same tree as the other widgets; this class only holds the
   * reference and does no map setup.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final ImageView northSymbol;

  /**
   * Declared as a TextView despite its name, matching the type bind assigns from the lookup, so
   * callers get only TextView methods through this field.
   */
  @NonNull
  public final TextView overlayRelativeLayout;

  /**
   * The radio group and the four radio buttons below are separate fields, so a caller can reach
   * each button directly without going through the group's children.
   */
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
   * Held with the app's own RateView type from the views package; bind requires the layout element
   * with this id to be of that class.
   */
  @NonNull
  public final RateView rateView;

  @NonNull
  public final ProgressBar satellitesProgressBar;

  @NonNull
  public final TextView satellitesTextView;

  /**
   * The SlidingDrawer and the handle image are both bound here; the binding itself sets up no link
   * between them.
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

  /**
   * Private, so bind is the only path that creates an instance and every argument has already
   * passed bind's null check; the constructor does no checking of its own.
   */
  private FragmentTrackOfflineBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView TextView01, @NonNull TextView TextView02, @NonNull TextView TextView03,
      @NonNull TextView TextView04, @NonNull TextView TextView05, @NonNull TextView TextView06,
      @NonNull TextView TextView07, @NonNull TextView TextView08, @NonNull TextView TextView09,
      @NonNull TextView accuracyTextView, @NonNull TextView altitudeTextView,
      @NonNull TextView bearingTextView, @NonNull ToggleButton buttonSnapPosition,
      @NonNull Button buttonWarning, @NonNull GridLayout content,
      @NonNull FrameLayout currentPositionOverlay, @NonNull TextView dateTextView,
      @NonNull TextView gpsLabel, @NonNull ImageView handle, @NonNull TextView latitudeTextView,
      @NonNull LinearLayout linearLayout2, @NonNull TextView longitudeTextView,
      @NonNull MapView mapView, @NonNull ImageView northSymbol,
      @NonNull TextView overlayRelativeLayout, @NonNull RadioGroup radioGroupMain,
      @NonNull RadioButton radioPause, @NonNull RadioButton radioResume,
      @NonNull RadioButton radioStart, @NonNull RadioButton radioStop, @NonNull RateView rateView,
      @NonNull ProgressBar satellitesProgressBar, @NonNull TextView satellitesTextView,
      @NonNull SlidingDrawer slidingDrawer1, @NonNull TextView speedTextView,
      @NonNull TextView textviewDistance, @NonNull TextView textviewStatus,
      @NonNull TextView timeTextView, @NonNull TextView tripAvgSpeedLabel,
      @NonNull TextView tripAvgSpeedTextView, @NonNull TextView tripDistanceLabel,
      @NonNull TextView tripDistanceTextView, @NonNull TextView tripDurationLabel,
      @NonNull TextView tripDurationTextView, @NonNull TextView tripIdLabel,
      @NonNull TextView tripIdTextView, @NonNull TextView tripLabel,
      @NonNull TextView tripPointsLabel, @NonNull TextView tripPointsTextView) {
    // Each argument goes to the matching final field once; since the fields are final and public,
    // callers can read but never reassign them.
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
    this.buttonWarning = buttonWarning;
    this.content = content;
    this.currentPositionOverlay = currentPositionOverlay;
    this.dateTextView = dateTextView;
    this.gpsLabel = gpsLabel;
    this.handle = handle;
    this.latitudeTextView = latitudeTextView;
    this.linearLayout2 = linearLayout2;
    this.longitudeTextView = longitudeTextView;
    this.mapView = mapView;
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
  }

  /**
   * Returns the RelativeLayout given to bind, the top of the inflated tree, which is the view to
   * place in a window or return to a host.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, for callers that will attach the root later or use it standalone.
   */
  @NonNull
  public static FragmentTrackOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means LayoutInflater has no container to resolve the root element's
    // layout attributes against, so those attributes are not applied to the returned root.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the code calls addView on it;
   * when false, parent may be null and only informs layout parameters.
   */
  @NonNull
  public static FragmentTrackOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot fixed to false so the call returns the layout's own root rather
    // than the parent; bind then receives the right view to cast and search even when a parent is
    // given.
    View root = inflater.inflate(R.layout.fragment_track_offline, parent, false);
    // Attaching is done by hand after inflation instead of through the inflater, which keeps the
    // returned root the same in both cases while still letting parent supply layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does all id checking, so a layout missing any required id makes inflate throw as well,
    // after the view may already have been added to parent.
    return bind(root);
  }

  /**
   * Can be called on a view tree that already exists, not only one from inflate; it searches
   * rootView's descendants for each required id and returns a new binding each time it is called.
   */
  @NonNull
  public static FragmentTrackOfflineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight past the constructor call to the
    // error path, with id still holding the id that failed; only a full run of successful lookups
    // reaches the return.
    missingId: {
      // id is set before each lookup so that, on failure, the code after the block can report
      // exactly which id was absent.
      id = R.id.TextView01;
      // findChildViewById returns null when no descendant has this id; the result is assigned to
      // the declared widget type, so a descendant of a different class fails with a
      // ClassCastException instead.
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

      // The lookups run in this fixed order, and the first null stops the search, so only the
      // first absent id is ever reported even if several are missing.
      id = R.id.buttonSnapPosition;
      ToggleButton buttonSnapPosition = ViewBindings.findChildViewById(rootView, id);
      if (buttonSnapPosition == null) {
        break missingId;
      }

      id = R.id.buttonWarning;
      Button buttonWarning = ViewBindings.findChildViewById(rootView, id);
      if (buttonWarning == null) {
        break missingId;
      }

      id = R.id.content;
      GridLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.currentPositionOverlay;
      FrameLayout currentPositionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (currentPositionOverlay == null) {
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

      // This lookup works the same way as the others; it requires a MapView descendant, and
      // nothing about the map is read or changed.
      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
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

      // This is the last check; only after it succeeds are all locals known to be non-null and the
      // constructor's @NonNull contract met.
      id = R.id.tripPointsTextView;
      TextView tripPointsTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripPointsTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a RelativeLayout, even
      // when every id was found.
      return new FragmentTrackOfflineBinding((RelativeLayout) rootView, TextView01, TextView02,
          TextView03, TextView04, TextView05, TextView06, TextView07, TextView08, TextView09,
          accuracyTextView, altitudeTextView, bearingTextView, buttonSnapPosition, buttonWarning,
          content, currentPositionOverlay, dateTextView, gpsLabel, handle, latitudeTextView,
          linearLayout2, longitudeTextView, mapView, northSymbol, overlayRelativeLayout,
          radioGroupMain, radioPause, radioResume, radioStart, radioStop, rateView,
          satellitesProgressBar, satellitesTextView, slidingDrawer1, speedTextView,
          textviewDistance, textviewStatus, timeTextView, tripAvgSpeedLabel, tripAvgSpeedTextView,
          tripDistanceLabel, tripDistanceTextView, tripDurationLabel, tripDurationTextView,
          tripIdLabel, tripIdTextView, tripLabel, tripPointsLabel, tripPointsTextView);
    }
    // Reached only after a break out of the block. For example, if every lookup up to gpsLabel
    // succeeds but handle returns null, id holds R.id.handle and getResourceName turns it into a
    // package-qualified name ending in id/handle.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning a partial binding, so callers never
    // hold an object with a null field; the message carries the resource name for diagnosis.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
