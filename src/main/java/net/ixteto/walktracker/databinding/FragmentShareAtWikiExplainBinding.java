/*
 * Wraps the explanation layout: its LinearLayout root and one TextView, textViewExplain. inflate
 * builds the tree from R.layout.fragment_share_at_wiki_explain and passes it to bind. bind casts
 * the root into fragmentShareAtWikiWizardId and then looks up the text view, throwing a
 * NullPointerException with the id's resource name if it is absent.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

public final class FragmentShareAtWikiExplainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentShareAtWikiWizardId;

  @NonNull
  public final TextView textViewExplain;

  private FragmentShareAtWikiExplainBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentShareAtWikiWizardId, @NonNull TextView textViewExplain) {
    this.rootView = rootView;
    this.fragmentShareAtWikiWizardId = fragmentShareAtWikiWizardId;
    this.textViewExplain = textViewExplain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareAtWikiExplainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareAtWikiExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_share_at_wiki_explain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareAtWikiExplainBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // The cast comes first and needs no id, so id is assigned only by the textViewExplain lookup.
    // That lookup is the only way to reach the error path, so id is always set when the message is
    // built.
    missingId: {
      LinearLayout fragmentShareAtWikiWizardId = (LinearLayout) rootView;

      id = R.id.textViewExplain;
      TextView textViewExplain = ViewBindings.findChildViewById(rootView, id);
      if (textViewExplain == null) {
        break missingId;
      }

      // The same root is passed twice, once as rootView and once as fragmentShareAtWikiWizardId.
      return new FragmentShareAtWikiExplainBinding((LinearLayout) rootView,
          fragmentShareAtWikiWizardId, textViewExplain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
