/*
 * Inflates the camera filter panel and binds its ConstraintLayout root plus seven children:
 * category and filter containers, a clear-filter row, a conceal icon, an IndicatorSeekBar and two
 * horizontal scroll views. The inflate method checks eight child IDs in a fixed order before
 * constructing, one more than it stores. Any missing child stops construction with a
 * NullPointerException naming the first absent ID, so every field of a returned binding is
 * non-null.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrilix.doka.view.IndicatorSeekBar;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class LayoutCameraFilterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout categoryContainer;

  @NonNull
  public final LinearLayout clearFilter;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final AppCompatImageView ivFilterConceal;

  @NonNull
  public final IndicatorSeekBar seekbar;

  @NonNull
  public final HorizontalScrollView svCategory;

  @NonNull
  public final HorizontalScrollView svFilter;

  public LayoutCameraFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout categoryContainer, @NonNull LinearLayout clearFilter,
      @NonNull LinearLayout filterContainer, @NonNull AppCompatImageView ivFilterConceal,
      @NonNull IndicatorSeekBar seekbar, @NonNull HorizontalScrollView svCategory,
      @NonNull HorizontalScrollView svFilter) {
    this.rootView = rootView;
    this.categoryContainer = categoryContainer;
    this.clearFilter = clearFilter;
    this.filterContainer = filterContainer;
    this.ivFilterConceal = ivFilterConceal;
    this.seekbar = seekbar;
    this.svCategory = svCategory;
    this.svFilter = svFilter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layout_camera_filter, parent, false);
    // parent must be non-null when attachToParent is true, and the panel is attached before its
    // children are checked.
    if (attachToParent) {
      parent.addView(root);
    }

    int id;
    missingId: {
      id = ViewIds.categoryContainer;
      LinearLayout categoryContainer = ViewBindings.findChildViewById(root, id);
      if (categoryContainer == null) {
        break missingId;
      }

      id = ViewIds.clearFilter;
      LinearLayout clearFilter = ViewBindings.findChildViewById(root, id);
      if (clearFilter == null) {
        break missingId;
      }

      id = ViewIds.filterContainer;
      LinearLayout filterContainer = ViewBindings.findChildViewById(root, id);
      if (filterContainer == null) {
        break missingId;
      }

      // This child must be present for the layout to bind, but only its presence is checked; it is
      // not handed to the constructor.
      id = ViewIds.iv;
      AppCompatImageView iv = ViewBindings.findChildViewById(root, id);
      if (iv == null) {
        break missingId;
      }

      id = ViewIds.ivFilterConceal;
      AppCompatImageView ivFilterConceal = ViewBindings.findChildViewById(root, id);
      if (ivFilterConceal == null) {
        break missingId;
      }

      id = ViewIds.seekbar;
      // If the view at this ID is not an IndicatorSeekBar, this assignment throws
      // ClassCastException rather than the missing-view exception.
      IndicatorSeekBar seekbar = ViewBindings.findChildViewById(root, id);
      if (seekbar == null) {
        break missingId;
      }

      id = ViewIds.svCategory;
      HorizontalScrollView svCategory = ViewBindings.findChildViewById(root, id);
      if (svCategory == null) {
        break missingId;
      }

      id = ViewIds.svFilter;
      HorizontalScrollView svFilter = ViewBindings.findChildViewById(root, id);
      if (svFilter == null) {
        break missingId;
      }

      // Argument order must match the constructor: root, categoryContainer, clearFilter,
      // filterContainer, ivFilterConceal, seekbar, svCategory, svFilter.
      return new LayoutCameraFilterBinding((ConstraintLayout) root, categoryContainer,
          clearFilter, filterContainer, ivFilterConceal, seekbar, svCategory, svFilter);
    }
    // id still holds the ID of the lookup that failed; for example, if only svCategory is missing,
    // the message names svCategory's resource.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
