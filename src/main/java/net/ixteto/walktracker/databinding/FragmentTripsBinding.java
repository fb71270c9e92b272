/*
 * Binds the fragment_trips layout, whose root LinearLayout is the only view the binding exposes.
 * bind does no lookups and stores the root twice, as rootView and as fragmentTripsId.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.ixteto.walktracker.R;

public final class FragmentTripsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentTripsId;

  private FragmentTripsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentTripsId) {
    this.rootView = rootView;
    this.fragmentTripsId = fragmentTripsId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTripsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_trips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTripsBinding bind(@NonNull View rootView) {
    // With no lookups to fail, there are only two checks. This null test throws a
    // NullPointerException naming rootView, and the cast below throws ClassCastException for a
    // root that is not a LinearLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentTripsBinding((LinearLayout) rootView, (LinearLayout) rootView);
  }
}
