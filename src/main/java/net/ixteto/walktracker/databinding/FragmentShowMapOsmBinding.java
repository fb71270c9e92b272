/*
 * Binds the views of the fragment_show_map_osm layout to typed fields, following the same
 * inflate-then-bind path. inflate builds the tree and passes its root to bind, and bind may also
 * be called on a tree inflated elsewhere. This layout has no branding, warning, indicator texts,
 * info view or MapView field; instead it carries a WebView named webview. bind checks thirteen
 * child ids in a fixed order and constructs the instance only when all are present, so the public
 * fields are non-null and final.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

public final class FragmentShowMapOsmBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; bind passes this same object again as fragmentShowMapId.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToggleButton buttonAutoZoom;

  @NonNull
  public final Button buttonReverse;

  @NonNull
  public final ToggleButton buttonSnapPosition;

  @NonNull
  public final ImageView compass;

  @NonNull
  public final ImageView compassNeedle;

  /**
   * Filled by casting the root view rather than by an id lookup, so it always equals getRoot().
   */
  @NonNull
  public final RelativeLayout fragmentShowMapId;

  @NonNull
  public final ImageView indicatorDirection;

  @NonNull
  public final ImageView indicatorOnTrack;

  @NonNull
  public final ImageView northSymbol;

  @NonNull
  public final RadioGroup radioGroupMain;

  @NonNull
  public final RadioButton radioStart;

  @NonNull
  public final RadioButton radioStop;

  @NonNull
  public final TextView textviewStatus;

  @NonNull
  public final WebView webview;

  /**
   * Only bind calls this, once every child lookup has returned a non-null view.
   */
  private FragmentShowMapOsmBinding(@NonNull RelativeLayout rootView,
      @NonNull ToggleButton buttonAutoZoom, @NonNull Button buttonReverse,
      @NonNull ToggleButton buttonSnapPosition, @NonNull ImageView compass,
      @NonNull ImageView compassNeedle, @NonNull RelativeLayout fragmentShowMapId,
      @NonNull ImageView indicatorDirection, @NonNull ImageView indicatorOnTrack,
      @NonNull ImageView northSymbol, @NonNull RadioGroup radioGroupMain,
      @NonNull RadioButton radioStart, @NonNull RadioButton radioStop,
      @NonNull TextView textviewStatus, @NonNull WebView webview) {
    this.rootView = rootView;
    this.buttonAutoZoom = buttonAutoZoom;
    this.buttonReverse = buttonReverse;
    this.buttonSnapPosition = buttonSnapPosition;
    this.compass = compass;
    this.compassNeedle = compassNeedle;
    this.fragmentShowMapId = fragmentShowMapId;
    this.indicatorDirection = indicatorDirection;
    this.indicatorOnTrack = indicatorOnTrack;
    this.northSymbol = northSymbol;
    this.radioGroupMain = radioGroupMain;
    this.radioStart = radioStart;
    this.radioStop = radioStop;
    this.textviewStatus = textviewStatus;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowMapOsmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowMapOsmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params suited to that parent
    // while keeping the returned view the layout root, which bind needs.
    View root = inflater.inflate(R.layout.fragment_show_map_osm, parent, false);
    // A null parent with attachToParent true throws NullPointerException here, before any binding
    // happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowMapOsmBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Any break jumps past the return to the error code below, with id left at the failed lookup.
    missingId: {
      id = R.id.buttonAutoZoom;
      ToggleButton buttonAutoZoom = ViewBindings.findChildViewById(rootView, id);
      if (buttonAutoZoom == null) {
        break missingId;
      }

      id = R.id.buttonReverse;
      Button buttonReverse = ViewBindings.findChildViewById(rootView, id);
      if (buttonReverse == null) {
        break missingId;
      }

      id = R.id.buttonSnapPosition;
      ToggleButton buttonSnapPosition = ViewBindings.findChildViewById(rootView, id);
      if (buttonSnapPosition == null) {
        break missingId;
      }

      id = R.id.compass;
      ImageView compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.compass_needle;
      ImageView compassNeedle = ViewBindings.findChildViewById(rootView, id);
      if (compassNeedle == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException at this cast, after the first five
      // lookups succeeded and before indicatorDirection is checked.
      RelativeLayout fragmentShowMapId = (RelativeLayout) rootView;

      id = R.id.indicatorDirection;
      ImageView indicatorDirection = ViewBindings.findChildViewById(rootView, id);
      if (indicatorDirection == null) {
        break missingId;
      }

      id = R.id.indicatorOnTrack;
      ImageView indicatorOnTrack = ViewBindings.findChildViewById(rootView, id);
      if (indicatorOnTrack == null) {
        break missingId;
      }

      id = R.id.northSymbol;
      ImageView northSymbol = ViewBindings.findChildViewById(rootView, id);
      if (northSymbol == null) {
        break missingId;
      }

      id = R.id.radioGroupMain;
      RadioGroup radioGroupMain = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupMain == null) {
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

      id = R.id.textviewStatus;
      TextView textviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textviewStatus == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found views.
      return new FragmentShowMapOsmBinding((RelativeLayout) rootView, buttonAutoZoom, buttonReverse,
          buttonSnapPosition, compass, compassNeedle, fragmentShowMapId, indicatorDirection,
          indicatorOnTrack, northSymbol, radioGroupMain, radioStart, radioStop, textviewStatus,
          webview);
    }
    // The resource name comes from the layout id, so a missing needle reports ":id/compass_needle"
    // at the end of the message rather than the field name compassNeedle.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in the fixed order is reported, even if several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
