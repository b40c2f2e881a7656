/*
 * Inflates a layout with three AppCompat image views (center, left, right) under a LinearLayout
 * root and returns a binding that holds only the root. The three lookups run in a fixed order
 * inside a labeled block. A failed lookup breaks out with id still set to that child's ID, so the
 * exception names the first missing view; for example, it names the center one if all three are
 * absent.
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

public final class ItemImageThreeVerticalBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemImageThreeVerticalBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageThreeVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageThreeVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_image_three_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    int id;
    missingId: {
      id = ViewIds.ivCenter;
      AppCompatImageView ivCenter = ViewBindings.findChildViewById(root, id);
      if (ivCenter == null) {
        break missingId;
      }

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

      return new ItemImageThreeVerticalBinding((LinearLayout) root);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message, and it
    // throws Resources.NotFoundException if the ID is unknown.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
