/*
 * Wraps the map-selection layout: a LinearLayout root holding an ad container, a toggle button, a
 * presentation area, a list, a progress bar and two text views, exposed to callers as public
 * fields. An instance is built either through inflate, which inflates R.layout.fragment_select_map
 * and hands the tree to bind, or through bind on an existing tree. bind resolves the seven child
 * ids one after another and stops at the first that is absent, throwing a NullPointerException
 * with that id's resource name. The fragmentSelectTripId field is not looked up; it is the root
 * itself.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

public final class FragmentSelectMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout adView;

  @NonNull
  public final ToggleButton buttonAllMaps;

  /**
   * Refers to the same LinearLayout as getRoot(), since bind fills it by casting rootView rather
   * than by an id lookup.
   */
  @NonNull
  public final LinearLayout fragmentSelectTripId;

  @NonNull
  public final LinearLayout mapsPresentationLinearLayout;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ListView selectMapsListView;

  @NonNull
  public final TextView storageStatusTextView;

  private FragmentSelectMapBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout adView,
      @NonNull ToggleButton buttonAllMaps, @NonNull LinearLayout fragmentSelectTripId,
      @NonNull LinearLayout mapsPresentationLinearLayout, @NonNull TextView messageTextView,
      @NonNull ProgressBar progressBar, @NonNull ListView selectMapsListView,
      @NonNull TextView storageStatusTextView) {
    this.rootView = rootView;
    this.adView = adView;
    this.buttonAllMaps = buttonAllMaps;
    this.fragmentSelectTripId = fragmentSelectTripId;
    this.mapsPresentationLinearLayout = mapsPresentationLinearLayout;
    this.messageTextView = messageTextView;
    this.progressBar = progressBar;
    this.selectMapsListView = selectMapsListView;
    this.storageStatusTextView = storageStatusTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false; when attachToParent is true the root is added with addView,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_select_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectMapBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in field order. If, for example, buttonAllMaps and progressBar were both absent,
    // id would still hold R.id.buttonAllMaps at the break, so the message names only that first
    // gap.
    missingId: {
      id = R.id.adView;
      RelativeLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.buttonAllMaps;
      ToggleButton buttonAllMaps = ViewBindings.findChildViewById(rootView, id);
      if (buttonAllMaps == null) {
        break missingId;
      }

      // Taken from the root itself, so it can never be missing; a root that is not a LinearLayout
      // throws ClassCastException here, before the remaining lookups.
      LinearLayout fragmentSelectTripId = (LinearLayout) rootView;

      id = R.id.mapsPresentationLinearLayout;
      LinearLayout mapsPresentationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapsPresentationLinearLayout == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.selectMapsListView;
      ListView selectMapsListView = ViewBindings.findChildViewById(rootView, id);
      if (selectMapsListView == null) {
        break missingId;
      }

      id = R.id.storageStatusTextView;
      TextView storageStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (storageStatusTextView == null) {
        break missingId;
      }

      return new FragmentSelectMapBinding((LinearLayout) rootView, adView, buttonAllMaps,
          fragmentSelectTripId, mapsPresentationLinearLayout, messageTextView, progressBar,
          selectMapsListView, storageStatusTextView);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
