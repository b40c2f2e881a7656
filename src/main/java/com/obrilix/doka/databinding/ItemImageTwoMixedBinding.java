/*
 * Inflates the mixed two-image item layout and verifies that it contains left and right AppCompat
 * image views before wrapping its LinearLayout root. The checks use the same two view IDs as the
 * other two-image layouts, so one ID pair serves several item layouts. The binding keeps no
 * reference to either image.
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

public final class ItemImageTwoMixedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemImageTwoMixedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageTwoMixedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageTwoMixedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can create layout params suited to it, and a null
    // parent, as in the one-argument overload, is accepted.
    View root = inflater.inflate(LayoutIds.item_image_two_mixed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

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

      // Reached only when both lookups succeeded.
      return new ItemImageTwoMixedBinding((LinearLayout) root);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
