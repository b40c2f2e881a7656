/*
 * Binds the gallery screen layout, whose root is a CoordinatorLayout, to seven required child
 * views exposed as final fields. inflate builds the tree and passes its root to bind. bind checks
 * eight ids in order and either builds the binding or throws with the resource name of the first
 * absent view.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * Filled from the view with id btnAll, not from an id named allTab. appTab likewise comes from
   * btnApp, so layout edits must keep those two ids.
   */
  @NonNull
  public final TextView allTab;

  @NonNull
  public final TextView appTab;

  @NonNull
  public final AppCompatButton btnToCamera;

  @NonNull
  public final LinearLayout categoryLayout;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentGalleryBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView allTab,
      @NonNull TextView appTab, @NonNull AppCompatButton btnToCamera,
      @NonNull LinearLayout categoryLayout, @NonNull TextView dateTitle,
      @NonNull LinearLayout emptyView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.allTab = allTab;
    this.appTab = appTab;
    this.btnToCamera = btnToCamera;
    this.categoryLayout = categoryLayout;
    this.dateTitle = dateTitle;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Attaching is done by hand below, so the layout
    // root, not the parent, reaches bind.
    View root = inflater.inflate(LayoutIds.fragment_gallery, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  private static FragmentGalleryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing leaves the block and its id is reported.
    int id;
    missingId: {
      id = ViewIds.btnAll;
      TextView allTab = ViewBindings.findChildViewById(rootView, id);
      if (allTab == null) {
        break missingId;
      }

      id = ViewIds.btnApp;
      TextView appTab = ViewBindings.findChildViewById(rootView, id);
      if (appTab == null) {
        break missingId;
      }

      id = ViewIds.btnToCamera;
      AppCompatButton btnToCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnToCamera == null) {
        break missingId;
      }

      id = ViewIds.categoryLayout;
      LinearLayout categoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryLayout == null) {
        break missingId;
      }

      id = ViewIds.dateTitle;
      TextView dateTitle = ViewBindings.findChildViewById(rootView, id);
      if (dateTitle == null) {
        break missingId;
      }

      id = ViewIds.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // some_id must exist as an AppCompatTextView or subclass even though the view is not handed
      // to the constructor. Removing it from the layout makes every bind throw.
      id = ViewIds.some_id;
      AppCompatTextView someId = ViewBindings.findChildViewById(rootView, id);
      if (someId == null) {
        break missingId;
      }

      // The CoordinatorLayout cast relies on the layout's root element. Another root class throws
      // ClassCastException here, after all eight lookups have passed.
      return new FragmentGalleryBinding((CoordinatorLayout) rootView, allTab, appTab, btnToCamera,
          categoryLayout, dateTitle, emptyView, recyclerView);
    }
    // Only reached through a break, so id names the failing view. For example, the message ends in
    // id/recyclerView when that list is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
