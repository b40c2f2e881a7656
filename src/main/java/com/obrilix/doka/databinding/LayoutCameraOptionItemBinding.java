/*
 * Inflates a camera option item, a LinearLayout with an icon and a name label, and verifies that
 * both children exist before wrapping the root. Only the root is stored, so callers reach the icon
 * and label through getRoot(). The checks run icon first, then name, and the first failure ends
 * inflation with a NullPointerException.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class LayoutCameraOptionItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutCameraOptionItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The possibly null parent only shapes the layout params. The view is attached to it only when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(LayoutIds.layout_camera_option_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    int id;
    missingId: {
      id = ViewIds.ivOptionIcon;
      AppCompatImageView ivOptionIcon = ViewBindings.findChildViewById(root, id);
      if (ivOptionIcon == null) {
        break missingId;
      }

      id = ViewIds.tvOptionName;
      // If the view at this ID is not an AppCompatTextView, this assignment throws
      // ClassCastException instead of the missing-view error.
      AppCompatTextView tvOptionName = ViewBindings.findChildViewById(root, id);
      if (tvOptionName == null) {
        break missingId;
      }

      return new LayoutCameraOptionItemBinding((LinearLayout) root);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
