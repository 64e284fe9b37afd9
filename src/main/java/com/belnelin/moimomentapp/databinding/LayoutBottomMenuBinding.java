/*
 * Binds the layout_bottom_menu layout: a LinearLayout root holding five FrameLayout entries for
 * the navigation targets, exposed as final fields. Callers get an instance through inflate, which
 * inflates and then delegates to bind, or by calling bind on a view that is already inflated. bind
 * looks the five children up in a fixed order and builds the binding only when every one is found.
 */
package com.belnelin.moimomentapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belnelin.moimomentapp.R;

public final class LayoutBottomMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout navGlobalWall;

  @NonNull
  public final FrameLayout navNotifications;

  @NonNull
  public final FrameLayout navProfile;

  @NonNull
  public final FrameLayout navRecommendations;

  @NonNull
  public final FrameLayout navSubscriptions;

  private LayoutBottomMenuBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout navGlobalWall, @NonNull FrameLayout navNotifications,
      @NonNull FrameLayout navProfile, @NonNull FrameLayout navRecommendations,
      @NonNull FrameLayout navSubscriptions) {
    this.rootView = rootView;
    this.navGlobalWall = navGlobalWall;
    this.navNotifications = navNotifications;
    this.navProfile = navProfile;
    this.navRecommendations = navRecommendations;
    this.navSubscriptions = navSubscriptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout parameters from a parent, and the caller
    // must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the separate addView lets bind run on the same root
    // whether or not it was attached.
    View root = inflater.inflate(R.layout.layout_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomMenuBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order global wall, notifications, profile, recommendations,
    // subscriptions. id is overwritten before each one, so on failure it names the first missing
    // view: if only nav_profile is absent, the error reports nav_profile and the last two IDs are
    // never checked.
    missingId: {
      id = R.id.nav_globalWall;
      FrameLayout navGlobalWall = ViewBindings.findChildViewById(rootView, id);
      if (navGlobalWall == null) {
        break missingId;
      }

      id = R.id.nav_notifications;
      FrameLayout navNotifications = ViewBindings.findChildViewById(rootView, id);
      if (navNotifications == null) {
        break missingId;
      }

      id = R.id.nav_profile;
      FrameLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.nav_recommendations;
      FrameLayout navRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (navRecommendations == null) {
        break missingId;
      }

      id = R.id.nav_subscriptions;
      FrameLayout navSubscriptions = ViewBindings.findChildViewById(rootView, id);
      if (navSubscriptions == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout, matching the root of this layout.
      return new LayoutBottomMenuBinding((LinearLayout) rootView, navGlobalWall, navNotifications,
          navProfile, navRecommendations, navSubscriptions);
    }
    // getResourceName turns the integer id into its package-qualified type/name form for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
