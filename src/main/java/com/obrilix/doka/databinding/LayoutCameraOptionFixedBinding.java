/*
 * Inflates the fixed camera option layout, whose root element is itself a RecyclerView, and wraps
 * that root. There are no child views to look up, so no missing-ID check follows.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.res.LayoutIds;

public final class LayoutCameraOptionFixedBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  public LayoutCameraOptionFixedBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraOptionFixedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraOptionFixedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layout_camera_option_fixed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Guards the root before the cast, so a null root raises NullPointerException with the message
    // rootView.
    if (root == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a RecyclerView.
    return new LayoutCameraOptionFixedBinding((RecyclerView) root);
  }
}
