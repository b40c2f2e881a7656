/*
 * Inflates the watermark setting item layout and binds three children of its ConstraintLayout
 * root: a check image and two text views for preview and title. Unlike the image item bindings,
 * this one stores each found view in a field, so callers can set text and check state directly
 * through the binding. Each lookup must succeed before the constructor runs, which keeps every
 * field non-null.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ItemWatermarkSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * check, preview and title are looked up under the IDs ivCheck, tvPreview and tvTitle, so
   * renaming a field does not change which view it binds.
   */
  @NonNull
  public final ImageView check;

  @NonNull
  public final TextView preview;

  @NonNull
  public final TextView title;

  public ItemWatermarkSettingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView check,
      @NonNull TextView preview, @NonNull TextView title) {
    this.rootView = rootView;
    this.check = check;
    this.preview = preview;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWatermarkSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWatermarkSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_watermark_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    int id;
    missingId: {
      id = ViewIds.ivCheck;
      ImageView check = ViewBindings.findChildViewById(root, id);
      if (check == null) {
        break missingId;
      }

      id = ViewIds.tvPreview;
      TextView preview = ViewBindings.findChildViewById(root, id);
      if (preview == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView title = ViewBindings.findChildViewById(root, id);
      if (title == null) {
        break missingId;
      }

      // Arguments follow the constructor's order: root, check, preview, title.
      return new ItemWatermarkSettingBinding((ConstraintLayout) root, check, preview, title);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
