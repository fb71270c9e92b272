/*
 * Binds the share-image layout. inflate builds the view tree and hands it to bind, which looks up
 * seven child views in turn, and the root doubles as rootLayout. The result is either a binding
 * holding all of them or a NullPointerException naming the first missing id. When several views
 * are missing, only the first one in lookup order is reported.
 */
package net.ixteto.walktracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ixteto.walktracker.R;

/**
 * Binds R.layout.activity_share_image. rootLayout is the root LinearLayout itself; layoutToShare
 * holds the picture and its overlays, the part that is shared.
 */
public final class ActivityShareImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView branding;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout layoutToShare;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button selectImageButton;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final WebView textViewOverlayStatistics;

  @NonNull
  public final TextView textViewOverlayTitle;

  private ActivityShareImageBinding(@NonNull LinearLayout rootView, @NonNull TextView branding,
      @NonNull ImageView imageView, @NonNull RelativeLayout layoutToShare,
      @NonNull LinearLayout rootLayout, @NonNull Button selectImageButton,
      @NonNull Button shareButton, @NonNull WebView textViewOverlayStatistics,
      @NonNull TextView textViewOverlayTitle) {
    this.rootView = rootView;
    this.branding = branding;
    this.imageView = imageView;
    this.layoutToShare = layoutToShare;
    this.rootLayout = rootLayout;
    this.selectImageButton = selectImageButton;
    this.shareButton = shareButton;
    this.textViewOverlayStatistics = textViewOverlayStatistics;
    this.textViewOverlayTitle = textViewOverlayTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareImageBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent means the root keeps no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the binding can be created before the view joins any
    // parent; the parent only sizes the root's layout params.
    View root = inflater.inflate(R.layout.activity_share_image, parent, false);
    if (attachToParent) {
      // Passing true here with a null parent throws, so callers that attach must give a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareImageBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each failed lookup breaks out of this block with id already set, and the code after it turns
    // that id into the error message.
    missingId: {
      id = R.id.branding;
      TextView branding = ViewBindings.findChildViewById(rootView, id);
      if (branding == null) {
        break missingId;
      }

      // The lookup order fixes which id is reported: with both imageView and shareButton missing,
      // the message names imageView.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layoutToShare;
      RelativeLayout layoutToShare = ViewBindings.findChildViewById(rootView, id);
      if (layoutToShare == null) {
        break missingId;
      }

      // No lookup: the root carries this id. A root of another type throws ClassCastException.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // Lookups resume after rootLayout, which needs none; a missing button still breaks out with
      // its own id.
      id = R.id.selectImageButton;
      Button selectImageButton = ViewBindings.findChildViewById(rootView, id);
      if (selectImageButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.textViewOverlayStatistics;
      // The field is typed WebView, so the view under this id must be a WebView, or the assignment
      // throws ClassCastException instead of the missing-view error.
      WebView textViewOverlayStatistics = ViewBindings.findChildViewById(rootView, id);
      if (textViewOverlayStatistics == null) {
        break missingId;
      }

      id = R.id.textViewOverlayTitle;
      TextView textViewOverlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewOverlayTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so getRoot() and rootLayout return the same
      // object.
      return new ActivityShareImageBinding((LinearLayout) rootView, branding, imageView,
          layoutToShare, rootLayout, selectImageButton, shareButton, textViewOverlayStatistics,
          textViewOverlayTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
