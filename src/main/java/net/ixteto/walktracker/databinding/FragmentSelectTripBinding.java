/*
 * Wraps the trip-selection layout, a LinearLayout root holding a container layout, a message
 * TextView, a trip ListView and a further TextView, and exposes each as a field. inflate creates
 * the tree from R.layout.fragment_select_trip and passes it to bind. bind checks the four child
 * ids in declaration order, breaks out on the first absent one and throws a NullPointerException
 * naming it; otherwise it constructs the binding. fragmentSelectTripId is the root itself, so it
 * and getRoot() return the same view.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

public final class FragmentSelectTripBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * Not a child lookup: bind sets it from the cast root, so it cannot be reported missing.
   */
  @NonNull
  public final LinearLayout fragmentSelectTripId;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final ListView selectTripsListView;

  @NonNull
  public final TextView trackCompilerLinkTextView;

  private FragmentSelectTripBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull LinearLayout fragmentSelectTripId,
      @NonNull TextView messageTextView, @NonNull ListView selectTripsListView,
      @NonNull TextView trackCompilerLinkTextView) {
    this.rootView = rootView;
    this.container = container;
    this.fragmentSelectTripId = fragmentSelectTripId;
    this.messageTextView = messageTextView;
    this.selectTripsListView = selectTripsListView;
    this.trackCompilerLinkTextView = trackCompilerLinkTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching happens only through the
    // explicit addView below.
    View root = inflater.inflate(R.layout.fragment_select_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectTripBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Runs between the container and message lookups, so a root that is not a LinearLayout
      // throws ClassCastException only after container has been found.
      LinearLayout fragmentSelectTripId = (LinearLayout) rootView;

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.selectTripsListView;
      ListView selectTripsListView = ViewBindings.findChildViewById(rootView, id);
      if (selectTripsListView == null) {
        break missingId;
      }

      id = R.id.trackCompilerLinkTextView;
      TextView trackCompilerLinkTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackCompilerLinkTextView == null) {
        break missingId;
      }

      return new FragmentSelectTripBinding((LinearLayout) rootView, container, fragmentSelectTripId,
          messageTextView, selectTripsListView, trackCompilerLinkTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
