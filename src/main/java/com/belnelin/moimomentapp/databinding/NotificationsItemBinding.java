/*
 * Binds notifications_item, a ConstraintLayout row with an avatar image, a post image, a login
 * text, a message text and a LinearLayout text container, all exposed as final non-null fields.
 * inflate inflates the layout and hands the root to bind. bind checks each required child in turn
 * and either returns a fully populated binding or throws, naming the first absent ID. Each binding
 * only holds references into the one view tree it was built from.
 */
package com.belnelin.moimomentapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belnelin.moimomentapp.R;

public final class NotificationsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView notificationAvatar;

  @NonNull
  public final TextView notificationMessage;

  @NonNull
  public final ImageView notificationPostImage;

  @NonNull
  public final TextView notificationUserLogin;

  @NonNull
  public final LinearLayout textContainer;

  private NotificationsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView notificationAvatar, @NonNull TextView notificationMessage,
      @NonNull ImageView notificationPostImage, @NonNull TextView notificationUserLogin,
      @NonNull LinearLayout textContainer) {
    this.rootView = rootView;
    this.notificationAvatar = notificationAvatar;
    this.notificationMessage = notificationMessage;
    this.notificationPostImage = notificationPostImage;
    this.notificationUserLogin = notificationUserLogin;
    this.textContainer = textContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the returned root is detached and its XML layout params
    // are not applied until a parent adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent only controls the later addView; the inflater itself always receives false.
    View root = inflater.inflate(R.layout.notifications_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsItemBinding bind(@NonNull View rootView) {
    int id;
    // The five lookups run in the order avatar, message, post image, user login, text container,
    // and the return is reached only if all five succeed.
    missingId: {
      id = R.id.notification_avatar;
      ImageView notificationAvatar = ViewBindings.findChildViewById(rootView, id);
      if (notificationAvatar == null) {
        break missingId;
      }

      id = R.id.notification_message;
      TextView notificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (notificationMessage == null) {
        break missingId;
      }

      id = R.id.notification_post_image;
      ImageView notificationPostImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationPostImage == null) {
        break missingId;
      }

      id = R.id.notification_user_login;
      TextView notificationUserLogin = ViewBindings.findChildViewById(rootView, id);
      if (notificationUserLogin == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind must only be given a view whose top-level
      // type matches this layout.
      return new NotificationsItemBinding((ConstraintLayout) rootView, notificationAvatar,
          notificationMessage, notificationPostImage, notificationUserLogin, textContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as a NullPointerException carrying the resource name; for example, if
    // notification_message is absent, the message is the prefix followed by that view's
    // package-qualified name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
