/*
 * Inflates the picture preview popup layout and binds its root and background view. inflate checks
 * five child ids in order and throws a NullPointerException naming the first one absent. Only the
 * root and bgView are stored, reachable through the fields or getRoot.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class PopupLookPictureBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View bgView;

  public PopupLookPictureBinding(@NonNull ConstraintLayout rootView, @NonNull View bgView) {
    this.rootView = rootView;
    this.bgView = bgView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLookPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLookPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachment is the separate addView below, so the
    // returned view stays the layout's own root.
    View rootView = inflater.inflate(LayoutIds.popup_look_picture, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    // The order here decides which id is reported when several are missing: bgView first,
    // vpLookPicture last.
    missingId: {
      id = ViewIds.bgView;
      View bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = ViewIds.ivBackPic;
      AppCompatImageView ivBackPic = ViewBindings.findChildViewById(rootView, id);
      if (ivBackPic == null) {
        break missingId;
      }

      id = ViewIds.ivDeletePic;
      AppCompatImageView ivDeletePic = ViewBindings.findChildViewById(rootView, id);
      if (ivDeletePic == null) {
        break missingId;
      }

      id = ViewIds.tvPicIndex;
      AppCompatTextView tvPicIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvPicIndex == null) {
        break missingId;
      }

      id = ViewIds.vpLookPicture;
      ViewPager2 vpLookPicture = ViewBindings.findChildViewById(rootView, id);
      if (vpLookPicture == null) {
        break missingId;
      }

      // The popup's top element must be a ConstraintLayout, or this cast throws ClassCastException
      // after all five lookups have passed.
      return new PopupLookPictureBinding((ConstraintLayout) rootView, bgView);
    }
    // Reached only by a break, so id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
