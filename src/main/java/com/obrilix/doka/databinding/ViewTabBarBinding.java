/*
 * Inflates the tab bar layout and binds its FrameLayout root. inflate looks up nine child ids in a
 * fixed order, from blurView to tvTabGallery, and throws a NullPointerException naming the first
 * that is absent. When all are found the root is wrapped and returned, and getRoot hands it back.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eightbitlab.com.blurview.BlurView;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ViewTabBarBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public ViewTabBarBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTabBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTabBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params for that parent
    // while keeping the returned view the layout's own root.
    View rootView = inflater.inflate(LayoutIds.view_tab_bar, parent, false);
    // A true attachToParent requires parent to be non-null; the root joins the parent before the
    // lookups, so a failed lookup leaves it attached.
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = ViewIds.blurView;
      // This is the first lookup, so it is the id named whenever it is missing, no matter which
      // later ids are also absent.
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = ViewIds.ivTabGallery;
      AppCompatImageView ivTabGallery = ViewBindings.findChildViewById(rootView, id);
      if (ivTabGallery == null) {
        break missingId;
      }

      // The cast sits between lookups, so a non-FrameLayout root throws ClassCastException only
      // after blurView and ivTabGallery are found; a missing one of those is reported first.
      FrameLayout root = (FrameLayout) rootView;

      id = ViewIds.tabBg;
      CardView tabBg = ViewBindings.findChildViewById(rootView, id);
      if (tabBg == null) {
        break missingId;
      }

      id = ViewIds.tabCamera;
      AppCompatTextView tabCamera = ViewBindings.findChildViewById(rootView, id);
      if (tabCamera == null) {
        break missingId;
      }

      id = ViewIds.tabContainer;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = ViewIds.tabGallery;
      ConstraintLayout tabGallery = ViewBindings.findChildViewById(rootView, id);
      if (tabGallery == null) {
        break missingId;
      }

      id = ViewIds.tabMine;
      AppCompatTextView tabMine = ViewBindings.findChildViewById(rootView, id);
      if (tabMine == null) {
        break missingId;
      }

      id = ViewIds.tabSlider;
      CardView tabSlider = ViewBindings.findChildViewById(rootView, id);
      if (tabSlider == null) {
        break missingId;
      }

      id = ViewIds.tvTabGallery;
      AppCompatTextView tvTabGallery = ViewBindings.findChildViewById(rootView, id);
      if (tvTabGallery == null) {
        break missingId;
      }

      return new ViewTabBarBinding(root);
    }
    // id still holds the lookup that returned null, since only a break reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
