/*
 * Inflates the vertical two-image item layout, requires left and right AppCompat image views, and
 * exposes the LinearLayout root as its only field. A missing child is reported as a
 * NullPointerException carrying the resource name of the first one not found, with left checked
 * before right.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ItemImageTwoVerticalBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemImageTwoVerticalBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageTwoVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageTwoVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_image_two_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    // id is assigned before each lookup so that, after a break, it still identifies the view that
    // was not found.
    int id;
    missingId: {
      id = ViewIds.ivLeft;
      AppCompatImageView ivLeft = ViewBindings.findChildViewById(root, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = ViewIds.ivRight;
      AppCompatImageView ivRight = ViewBindings.findChildViewById(root, id);
      if (ivRight == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root element is not a LinearLayout.
      return new ItemImageTwoVerticalBinding((LinearLayout) root);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
