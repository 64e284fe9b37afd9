/*
 * Wraps the item_wall_post layout so callers get its FrameLayout root and its postImage view as
 * typed fields instead of calling findViewById. Both inflate overloads funnel into bind, which
 * resolves the child view and fails at once if it is absent.
 */
package com.belnelin.moimomentapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belnelin.moimomentapp.R;

public final class ItemWallPostBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView postImage;

  private ItemWallPostBinding(@NonNull FrameLayout rootView, @NonNull ImageView postImage) {
    this.rootView = rootView;
    this.postImage = postImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added to parent separately only
    // when asked, so bind sees the same root either way.
    View root = inflater.inflate(R.layout.item_wall_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallPostBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to the shared error path while id still holds
    // the missing resource.
    missingId: {
      id = R.id.postImage;
      ImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      // The cast requires the root view to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ItemWallPostBinding((FrameLayout) rootView, postImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
