/*
 * Inflates the about screen layout and checks that eleven views in it are present, keeping the
 * root and four of them in final fields for the caller. The three-argument inflate does all the
 * work. It inflates without attaching, adds the result to a parent if asked, then looks up each
 * required id in a fixed order. It either builds the binding or throws with the name of the first
 * id not found. The one-argument inflate and getRoot only lead into that path or read back from
 * the finished instance.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final LinearLayout servicesLayout;

  /**
   * Holds the view with id tvICP, so the field name and the layout id differ.
   */
  @NonNull
  public final TextView icpText;

  /**
   * Holds the view with id tvVersion.
   */
  @NonNull
  public final TextView versionText;

  public ActivityAboutBinding(@NonNull ConstraintLayout root, @NonNull ImageView backIcon,
      @NonNull LinearLayout servicesLayout, @NonNull TextView icpText,
      @NonNull TextView versionText) {
    this.root = root;
    this.backIcon = backIcon;
    this.servicesLayout = servicesLayout;
    this.icpText = icpText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the inflater has no parent from which to build
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the inflater returns the layout's own root rather than the
    // parent. Passing parent still lets the inflater build the root's layout params from its XML
    // attributes.
    View rootView = inflater.inflate(LayoutIds.activity_about, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      // ivLogo, like the other views kept only in locals, must be present but is not stored.
      // Removing any of them from the layout still makes inflate throw.
      id = ViewIds.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = ViewIds.llFooter;
      LinearLayout llFooter = ViewBindings.findChildViewById(rootView, id);
      if (llFooter == null) {
        break missingId;
      }

      id = ViewIds.llServices;
      LinearLayout servicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (servicesLayout == null) {
        break missingId;
      }

      id = ViewIds.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = ViewIds.tvCompany;
      TextView tvCompany = ViewBindings.findChildViewById(rootView, id);
      if (tvCompany == null) {
        break missingId;
      }

      id = ViewIds.tvCopyright;
      TextView tvCopyright = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyright == null) {
        break missingId;
      }

      id = ViewIds.tvICP;
      TextView icpText = ViewBindings.findChildViewById(rootView, id);
      if (icpText == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ViewIds.tvVersion;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a ConstraintLayout. It runs only after
      // every lookup has succeeded.
      return new ActivityAboutBinding((ConstraintLayout) rootView, backIcon, servicesLayout,
          icpText, versionText);
    }
    // id still holds the last id tried, which is the one that failed. For example, if both ivLogo
    // and tvTitle are missing, the checks stop at ivLogo, so only its resource name appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
