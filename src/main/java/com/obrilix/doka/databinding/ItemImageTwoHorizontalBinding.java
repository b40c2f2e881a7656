/*
 * Inflates the horizontal two-image item layout, requires a left and a right AppCompat image view
 * inside it, and returns a binding over the LinearLayout root alone. Callers that need the images
 * must find them again from getRoot(), since the lookups here only confirm that they exist.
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

public final class ItemImageTwoHorizontalBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemImageTwoHorizontalBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageTwoHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageTwoHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_image_two_horizontal, parent, false);
    if (attachToParent) {
      // The view is added to parent before the child checks run, and parent must be non-null
      // whenever attachToParent is true.
      parent.addView(root);
    }

    int id;
    missingId: {
      // Left is checked before right, so if both are missing the error reports the left view's ID.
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

      return new ItemImageTwoHorizontalBinding((LinearLayout) root);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
