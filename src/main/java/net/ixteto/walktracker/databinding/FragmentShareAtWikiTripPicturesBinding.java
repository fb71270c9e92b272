/*
 * Wraps the trip-pictures layout, which holds three parallel picture slots numbered 1 to 3, each
 * made of a Button, a delete ImageButton, a description EditText and an ImageView. inflate creates
 * the tree from R.layout.fragment_share_at_wiki_trip_pictures and passes it to bind, which looks
 * up twelve child ids and casts the root into fragmentShareAtWikiWizardId. The binding is built
 * only when every lookup succeeds; the first absent id ends the search and is reported in a
 * NullPointerException. Fields are grouped by kind, not by slot, so slot 2 is button2,
 * buttonDelete2, description2 and imageView2.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

public final class FragmentShareAtWikiTripPicturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * button1 to button3, buttonDelete1 to buttonDelete3, description1 to description3 and
   * imageView1 to imageView3 belong to the same slot when their digits match. bind requires all
   * twelve, so a layout with fewer slots cannot be bound.
   */
  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final ImageButton buttonDelete1;

  @NonNull
  public final ImageButton buttonDelete2;

  @NonNull
  public final ImageButton buttonDelete3;

  @NonNull
  public final EditText description1;

  @NonNull
  public final EditText description2;

  @NonNull
  public final EditText description3;

  /**
   * Holds the root LinearLayout itself, the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout fragmentShareAtWikiWizardId;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  private FragmentShareAtWikiTripPicturesBinding(@NonNull LinearLayout rootView,
      @NonNull Button button1, @NonNull Button button2, @NonNull Button button3,
      @NonNull ImageButton buttonDelete1, @NonNull ImageButton buttonDelete2,
      @NonNull ImageButton buttonDelete3, @NonNull EditText description1,
      @NonNull EditText description2, @NonNull EditText description3,
      @NonNull LinearLayout fragmentShareAtWikiWizardId, @NonNull ImageView imageView1,
      @NonNull ImageView imageView2, @NonNull ImageView imageView3) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttonDelete1 = buttonDelete1;
    this.buttonDelete2 = buttonDelete2;
    this.buttonDelete3 = buttonDelete3;
    this.description1 = description1;
    this.description2 = description2;
    this.description3 = description3;
    this.fragmentShareAtWikiWizardId = fragmentShareAtWikiWizardId;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareAtWikiTripPicturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareAtWikiTripPicturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the returned binding's root has no parent yet, and adding
    // getRoot() to a view tree is left to the caller.
    View root = inflater.inflate(R.layout.fragment_share_at_wiki_trip_pictures, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareAtWikiTripPicturesBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups go kind by kind: all buttons, then delete buttons, descriptions, the root cast and
    // images. If description2 and imageView1 were both absent, the break at description2 leaves id
    // as R.id.description2, and that is the only id named.
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.buttonDelete1;
      ImageButton buttonDelete1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete1 == null) {
        break missingId;
      }

      id = R.id.buttonDelete2;
      ImageButton buttonDelete2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete2 == null) {
        break missingId;
      }

      id = R.id.buttonDelete3;
      ImageButton buttonDelete3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete3 == null) {
        break missingId;
      }

      id = R.id.description1;
      EditText description1 = ViewBindings.findChildViewById(rootView, id);
      if (description1 == null) {
        break missingId;
      }

      id = R.id.description2;
      EditText description2 = ViewBindings.findChildViewById(rootView, id);
      if (description2 == null) {
        break missingId;
      }

      id = R.id.description3;
      EditText description3 = ViewBindings.findChildViewById(rootView, id);
      if (description3 == null) {
        break missingId;
      }

      // Taken from rootView by cast, so it is never reported missing; a root that is not a
      // LinearLayout throws ClassCastException here, after the nine lookups above have passed.
      LinearLayout fragmentShareAtWikiWizardId = (LinearLayout) rootView;

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      // All twelve children and the root are passed by position. Several arguments share a type,
      // so a swap would still compile; the order here must match the constructor's parameter
      // order.
      return new FragmentShareAtWikiTripPicturesBinding((LinearLayout) rootView, button1, button2,
          button3, buttonDelete1, buttonDelete2, buttonDelete3, description1, description2,
          description3, fragmentShareAtWikiWizardId, imageView1, imageView2, imageView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
