/*
 * Binds the views of the fragment_show_map_offline layout to typed fields, so callers reach them
 * without repeated lookups. A caller either calls inflate, which builds the view tree and hands
 * its root to bind, or calls bind directly on a tree inflated elsewhere. bind resolves each
 * required child by id in a fixed order and throws on the first one absent. Only after every
 * lookup succeeds does it call the private constructor, so each field of a returned instance
 * refers to a real view. The instance holds no other state, and its fields are final and never
 * reassigned.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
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

import org.mapsforge.map.android.view.MapView;

public final class FragmentShowMapOfflineBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; bind stores this same object
   * again as fragmentShowMapId.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView branding;

  @NonNull
  public final ToggleButton buttonAutoZoom;

  @NonNull
  public final Button buttonReverse;

  @NonNull
  public final ToggleButton buttonSnapPosition;

  @NonNull
  public final Button buttonWarning;

  @NonNull
  public final ImageView compass;

  @NonNull
  public final ImageView compassNeedle;

  @NonNull
  public final FrameLayout currentPositionOverlay;

  @NonNull
  public final TextView difficultyIndicator;

  /**
   * Not looked up by id: bind fills it by casting the root view, so it is always the same
   * reference as getRoot().
   */
  @NonNull
  public final RelativeLayout fragmentShowMapId;

  @NonNull
  public final TextView importedIndicator;

  @NonNull
  public final ImageView indicatorDirection;

  @NonNull
  public final ImageView indicatorOnTrack;

  /**
   * Map view from the mapsforge Android library, found among the root's children by id like the
   * other views.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final ImageView northSymbol;

  @NonNull
  public final RadioGroup radioGroupMain;

  @NonNull
  public final RadioButton radioStart;

  @NonNull
  public final RadioButton radioStop;

  @NonNull
  public final RelativeLayout rlMap;

  /**
   * Typed as a WebView, so callers put content into it through WebView methods rather than
   * setText.
   */
  @NonNull
  public final WebView textviewInfo;

  @NonNull
  public final TextView textviewStatus;

  /**
   * Only bind calls this, after every child argument has been checked for null; each parameter is
   * stored as the same reference it was given.
   */
  private FragmentShowMapOfflineBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView branding, @NonNull ToggleButton buttonAutoZoom,
      @NonNull Button buttonReverse, @NonNull ToggleButton buttonSnapPosition,
      @NonNull Button buttonWarning, @NonNull ImageView compass, @NonNull ImageView compassNeedle,
      @NonNull FrameLayout currentPositionOverlay, @NonNull TextView difficultyIndicator,
      @NonNull RelativeLayout fragmentShowMapId, @NonNull TextView importedIndicator,
      @NonNull ImageView indicatorDirection, @NonNull ImageView indicatorOnTrack,
      @NonNull MapView mapView, @NonNull ImageView northSymbol,
      @NonNull RadioGroup radioGroupMain, @NonNull RadioButton radioStart,
      @NonNull RadioButton radioStop, @NonNull RelativeLayout rlMap,
      @NonNull WebView textviewInfo, @NonNull TextView textviewStatus) {
    this.rootView = rootView;
    this.branding = branding;
    this.buttonAutoZoom = buttonAutoZoom;
    this.buttonReverse = buttonReverse;
    this.buttonSnapPosition = buttonSnapPosition;
    this.buttonWarning = buttonWarning;
    this.compass = compass;
    this.compassNeedle = compassNeedle;
    this.currentPositionOverlay = currentPositionOverlay;
    this.difficultyIndicator = difficultyIndicator;
    this.fragmentShowMapId = fragmentShowMapId;
    this.importedIndicator = importedIndicator;
    this.indicatorDirection = indicatorDirection;
    this.indicatorOnTrack = indicatorOnTrack;
    this.mapView = mapView;
    this.northSymbol = northSymbol;
    this.radioGroupMain = radioGroupMain;
    this.radioStart = radioStart;
    this.radioStop = radioStop;
    this.rlMap = rlMap;
    this.textviewInfo = textviewInfo;
    this.textviewStatus = textviewStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout that bind received and cast, not a newly looked-up view.
    return rootView;
  }

  @NonNull
  public static FragmentShowMapOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root, and the
    // view is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowMapOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and passes parent only so the root's layout params
    // match it. Attaching is done separately below because inflate would otherwise return the
    // parent, and bind must receive the layout's own root.
    View root = inflater.inflate(R.layout.fragment_show_map_offline, parent, false);
    // attachToParent true with a null parent throws NullPointerException here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowMapOfflineBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // The block ends in a return, so the code after it runs only when a break left the block; id
    // then still holds the id whose lookup failed.
    missingId: {
      id = R.id.branding;
      TextView branding = ViewBindings.findChildViewById(rootView, id);
      if (branding == null) {
        break missingId;
      }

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

      id = R.id.buttonWarning;
      Button buttonWarning = ViewBindings.findChildViewById(rootView, id);
      if (buttonWarning == null) {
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

      id = R.id.currentPositionOverlay;
      FrameLayout currentPositionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (currentPositionOverlay == null) {
        break missingId;
      }

      id = R.id.difficultyIndicator;
      TextView difficultyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (difficultyIndicator == null) {
        break missingId;
      }

      // The root itself serves as this field. If the inflated root is not a RelativeLayout, the
      // cast throws ClassCastException rather than the missing-view error. For example, a
      // LinearLayout root with every child present fails here after nine successful lookups,
      // before importedIndicator is checked.
      RelativeLayout fragmentShowMapId = (RelativeLayout) rootView;

      id = R.id.importedIndicator;
      TextView importedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (importedIndicator == null) {
        break missingId;
      }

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

      id = R.id.rlMap;
      RelativeLayout rlMap = ViewBindings.findChildViewById(rootView, id);
      if (rlMap == null) {
        break missingId;
      }

      id = R.id.textviewInfo;
      WebView textviewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textviewInfo == null) {
        break missingId;
      }

      id = R.id.textviewStatus;
      TextView textviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textviewStatus == null) {
        break missingId;
      }

      // Reached only when all twenty child lookups found views; the root is passed twice, once as
      // rootView and once as fragmentShowMapId.
      return new FragmentShowMapOfflineBinding((RelativeLayout) rootView, branding, buttonAutoZoom,
          buttonReverse, buttonSnapPosition, buttonWarning, compass, compassNeedle,
          currentPositionOverlay, difficultyIndicator, fragmentShowMapId, importedIndicator,
          indicatorDirection, indicatorOnTrack, mapView, northSymbol, radioGroupMain, radioStart,
          radioStop, rlMap, textviewInfo, textviewStatus);
    }
    // getResourceName turns the numeric id into its package:type/entry form, taken from the
    // layout's id and not the field name. A missing compass needle yields a message ending in
    // ":id/compass_needle", not "compassNeedle".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException carrying the resolved name, so the layout entry that lacks
    // the view can be found directly from the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
