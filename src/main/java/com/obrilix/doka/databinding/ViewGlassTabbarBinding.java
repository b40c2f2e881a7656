/*
 * Inflates the glass tab bar layout, whose root is a CardView, and wraps that root as the only
 * bound view. inflate requires six tab-related child ids, searched in order among the root's
 * descendants. It throws a NullPointerException naming the first absent one; otherwise getRoot
 * returns the card.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ViewGlassTabbarBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  public ViewGlassTabbarBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGlassTabbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGlassTabbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View rootView = inflater.inflate(LayoutIds.view_glass_tabbar, parent, false);
    // A true attachToParent needs a non-null parent; the card is added before the id checks run.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // The cast happens before any lookup, so a layout whose top element is not a CardView fails
    // with ClassCastException even if every id is present.
    CardView root = (CardView) rootView;
    int id;
    // Each failed lookup breaks out here to the exception, with id left at that lookup's value.
    missingId: {
      id = ViewIds.tabCamera;
      LinearLayout tabCamera = ViewBindings.findChildViewById(rootView, id);
      if (tabCamera == null) {
        break missingId;
      }

      id = ViewIds.tabCameraText;
      TextView tabCameraText = ViewBindings.findChildViewById(rootView, id);
      if (tabCameraText == null) {
        break missingId;
      }

      id = ViewIds.tabContainer;
      ConstraintLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = ViewIds.tabGallery;
      LinearLayout tabGallery = ViewBindings.findChildViewById(rootView, id);
      if (tabGallery == null) {
        break missingId;
      }

      id = ViewIds.tabGalleryIcon;
      ImageView tabGalleryIcon = ViewBindings.findChildViewById(rootView, id);
      if (tabGalleryIcon == null) {
        break missingId;
      }

      id = ViewIds.tabGalleryText;
      TextView tabGalleryText = ViewBindings.findChildViewById(rootView, id);
      if (tabGalleryText == null) {
        break missingId;
      }

      return new ViewGlassTabbarBinding(root);
    }
    // getResourceName renders the id as package:type/entry, so the message names the layout child
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
