/*
 * Binds the fragment_streaks layout, a LinearLayout root holding a TextView and a WebView, to
 * typed fields. inflate builds the tree and feeds its root to bind, which returns an instance only
 * when both children are found. Otherwise bind throws, naming the first absent id.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

public final class FragmentStreaksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoText;

  /**
   * A WebView, so content reaches it through WebView methods rather than text setters.
   */
  @NonNull
  public final WebView textStreaks;

  private FragmentStreaksBinding(@NonNull LinearLayout rootView, @NonNull TextView infoText,
      @NonNull WebView textStreaks) {
    this.rootView = rootView;
    this.infoText = infoText;
    this.textStreaks = textStreaks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStreaksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStreaksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that bind receives the layout root and not the parent; a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_streaks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStreaksBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // infoText is checked before textStreaks, so when both are missing the message names infoText
    // only.
    missingId: {
      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.textStreaks;
      WebView textStreaks = ViewBindings.findChildViewById(rootView, id);
      if (textStreaks == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here, even though both lookups succeeded.
      return new FragmentStreaksBinding((LinearLayout) rootView, infoText, textStreaks);
    }
    // Converts the failed numeric id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
