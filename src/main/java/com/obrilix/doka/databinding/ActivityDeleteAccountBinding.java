/*
 * Inflates the delete-account layout and requires six child views to exist. It exposes the root,
 * the cancel and confirm buttons, the confirmation checkbox and the back icon. Callers use one of
 * the two static inflate methods, and the one-argument form passes a null parent and no attach.
 * The three-argument form inflates detached and attaches to the parent on request. It then checks
 * the ids in a fixed order and throws a NullPointerException naming the first one missing.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivityDeleteAccountBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  /**
   * Holds the view with id cbConfirm.
   */
  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final ImageView backIcon;

  public ActivityDeleteAccountBinding(@NonNull ConstraintLayout root,
      @NonNull Button cancelButton, @NonNull Button confirmButton,
      @NonNull CheckBox agreeCheckBox, @NonNull ImageView backIcon) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.agreeCheckBox = agreeCheckBox;
    this.backIcon = backIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false always returns the layout root itself, which is what the
    // cast at the end relies on.
    View rootView = inflater.inflate(LayoutIds.activity_delete_account, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.btnCancelDelete;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ViewIds.btnConfirmDelete;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = ViewIds.cbConfirm;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      // clToolbar and llBottomActions must exist for inflate to succeed, but neither is kept in a
      // field. A caller that needs them has to search from root.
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

      id = ViewIds.llBottomActions;
      LinearLayout llBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (llBottomActions == null) {
        break missingId;
      }

      // The layout's root element must be a ConstraintLayout, or this cast throws
      // ClassCastException after all lookups have passed.
      return new ActivityDeleteAccountBinding((ConstraintLayout) rootView, cancelButton,
          confirmButton, agreeCheckBox, backIcon);
    }
    // Because each check assigns id before its lookup, id holds the failing id here. If
    // btnConfirmDelete is the first missing view, its resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
