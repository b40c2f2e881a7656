/*
 * Inflates one item of the fixed camera options, a LinearLayout that must contain an AppCompat
 * image view under ivOptionIcon, and returns a binding over the root alone. This item carries an
 * icon but no name text, unlike the regular option item, which checks for both.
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

public final class LayoutCameraOptionFixedItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutCameraOptionFixedItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraOptionFixedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraOptionFixedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layout_camera_option_fixed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    int id;
    missingId: {
      // The same ivOptionIcon ID is required here and in the regular option item layout.
      id = ViewIds.ivOptionIcon;
      AppCompatImageView ivOptionIcon = ViewBindings.findChildViewById(root, id);
      if (ivOptionIcon == null) {
        break missingId;
      }

      return new LayoutCameraOptionFixedItemBinding((LinearLayout) root);
    }
    // Reached only after the icon lookup failed, and the message reads "Missing required view with
    // ID" followed by the icon's resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
