/*
 * Wraps the trip-summary layout: a LinearLayout root with four EditText fields named for
 * description, organisation, trip name and your name, plus a TextView named textViewId. inflate
 * creates the tree from R.layout.fragment_share_at_wiki_trip_summary and hands it to bind. bind
 * looks up the five child ids, casts the root into fragmentShareAtWikiWizardId and returns the
 * binding, or throws a NullPointerException naming the first id it could not find.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

public final class FragmentShareAtWikiTripSummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextDescription;

  @NonNull
  public final EditText editTextOrganisation;

  @NonNull
  public final EditText editTextTripName;

  @NonNull
  public final EditText editTextYourName;

  @NonNull
  public final LinearLayout fragmentShareAtWikiWizardId;

  @NonNull
  public final TextView textViewId;

  /**
   * Four EditText parameters sit side by side, so bind must pass them in this order: description,
   * organisation, trip name, your name. The types would not catch a swap.
   */
  private FragmentShareAtWikiTripSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextDescription, @NonNull EditText editTextOrganisation,
      @NonNull EditText editTextTripName, @NonNull EditText editTextYourName,
      @NonNull LinearLayout fragmentShareAtWikiWizardId, @NonNull TextView textViewId) {
    this.rootView = rootView;
    this.editTextDescription = editTextDescription;
    this.editTextOrganisation = editTextOrganisation;
    this.editTextTripName = editTextTripName;
    this.editTextYourName = editTextYourName;
    this.fragmentShareAtWikiWizardId = fragmentShareAtWikiWizardId;
    this.textViewId = textViewId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareAtWikiTripSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareAtWikiTripSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_share_at_wiki_trip_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareAtWikiTripSummaryBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // The EditTexts are checked alphabetically by id name, then the root is cast, then textViewId
    // is looked up. If editTextTripName is absent, the method throws before textViewId is ever
    // looked up.
    missingId: {
      id = R.id.editTextDescription;
      EditText editTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (editTextDescription == null) {
        break missingId;
      }

      id = R.id.editTextOrganisation;
      EditText editTextOrganisation = ViewBindings.findChildViewById(rootView, id);
      if (editTextOrganisation == null) {
        break missingId;
      }

      id = R.id.editTextTripName;
      EditText editTextTripName = ViewBindings.findChildViewById(rootView, id);
      if (editTextTripName == null) {
        break missingId;
      }

      id = R.id.editTextYourName;
      EditText editTextYourName = ViewBindings.findChildViewById(rootView, id);
      if (editTextYourName == null) {
        break missingId;
      }

      // A root of another type fails here with ClassCastException rather than the missing-view
      // error.
      LinearLayout fragmentShareAtWikiWizardId = (LinearLayout) rootView;

      id = R.id.textViewId;
      TextView textViewId = ViewBindings.findChildViewById(rootView, id);
      if (textViewId == null) {
        break missingId;
      }

      return new FragmentShareAtWikiTripSummaryBinding((LinearLayout) rootView, editTextDescription,
          editTextOrganisation, editTextTripName, editTextYourName, fragmentShareAtWikiWizardId,
          textViewId);
    }
    // Only reached by a break, and every break follows an id assignment, so id names the lookup
    // that just failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
