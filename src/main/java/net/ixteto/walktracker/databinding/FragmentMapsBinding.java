/*
 * Wraps the maps layout, whose only bound view is its root LinearLayout. inflate creates the tree
 * and passes it to bind. bind does no id lookups: it checks rootView for null and casts it, so the
 * binding's fragmentMapsId and getRoot() are the same object.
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

public final class FragmentMapsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentMapsId;

  private FragmentMapsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentMapsId) {
    this.rootView = rootView;
    this.fragmentMapsId = fragmentMapsId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapsBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null rootView is rejected here
    // with a NullPointerException whose message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout fragmentMapsId = (LinearLayout) rootView;

    return new FragmentMapsBinding((LinearLayout) rootView, fragmentMapsId);
  }
}
