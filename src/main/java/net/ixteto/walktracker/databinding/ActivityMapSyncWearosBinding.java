/*
 * Binds one layout: either inflate overload builds the view tree and hands it to bind. bind looks
 * up the three child views by id in a fixed order. It then returns a binding whose fields hold
 * them, or throws NullPointerException naming the first id it could not find.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

/**
 * Binds R.layout.activity_map_sync_wearos. rootLayout is the root LinearLayout itself, so it and
 * getRoot() are the same object.
 */
public final class ActivityMapSyncWearosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button loadMapButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout rootLayout;

  private ActivityMapSyncWearosBinding(@NonNull LinearLayout rootView,
      @NonNull Button loadMapButton, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.loadMapButton = loadMapButton;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapSyncWearosBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapSyncWearosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached; the parent only supplies layout params, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_map_sync_wearos, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapSyncWearosBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Every break leaves this labeled block past the return, so control reaches the throw with id
    // still naming the view that was missing.
    missingId: {
      id = R.id.loadMapButton;
      Button loadMapButton = ViewBindings.findChildViewById(rootView, id);
      if (loadMapButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // No lookup: the root carries this id. A root of another type throws ClassCastException.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // rootView is cast again here, so the rootView and rootLayout fields refer to the same
      // LinearLayout.
      return new ActivityMapSyncWearosBinding((LinearLayout) rootView, loadMapButton, progressBar,
          recyclerView, rootLayout);
    }
    // getResourceName gives the full package:id/name form, which makes the exception message point
    // at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
