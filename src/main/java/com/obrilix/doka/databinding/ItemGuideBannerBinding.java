/*
 * Inflates the guide banner item layout, checks that it holds an image view and a description text
 * view, and wraps its LinearLayout root in a binding that exposes only that root. The one-argument
 * inflate delegates with no parent and no attaching. The three-argument one throws
 * NullPointerException naming the first required child it cannot find.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ItemGuideBannerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemGuideBannerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuideBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuideBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only lets the inflater build layout params suited to it.
    // Whether the view is added is decided by attachToParent below.
    View root = inflater.inflate(LayoutIds.item_guide_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    int id;
    missingId: {
      id = ViewIds.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(root, id);
      if (ivImage == null) {
        break missingId;
      }

      id = ViewIds.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(root, id);
      if (tvDesc == null) {
        break missingId;
      }

      return new ItemGuideBannerBinding((LinearLayout) root);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
