/*
 * Inflates the VIP redeem layout and requires six ids to be present. It exposes the root, the
 * redeem button, the code input and the back icon. The three-argument inflate inflates detached
 * and attaches to a parent only when asked. It then looks up the ids in a fixed order and either
 * builds the binding or throws a NullPointerException naming the first missing id. The
 * one-argument form forwards with no parent and no attach.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivityRedeemVipBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * Holds the view with id btnRedeem.
   */
  @NonNull
  public final Button redeemButton;

  /**
   * Holds the view with id etCode.
   */
  @NonNull
  public final EditText codeInput;

  @NonNull
  public final ImageView backIcon;

  public ActivityRedeemVipBinding(@NonNull ConstraintLayout root, @NonNull Button redeemButton,
      @NonNull EditText codeInput, @NonNull ImageView backIcon) {
    this.root = root;
    this.redeemButton = redeemButton;
    this.codeInput = codeInput;
    this.backIcon = backIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityRedeemVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRedeemVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root itself, which the cast at the
    // end relies on.
    View rootView = inflater.inflate(LayoutIds.activity_redeem_vip, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.btnRedeem;
      Button redeemButton = ViewBindings.findChildViewById(rootView, id);
      if (redeemButton == null) {
        break missingId;
      }

      // clToolbar, tvTip and tvTitle are checked for presence but not stored in fields. Removing
      // any of them from the layout makes inflate throw.
      id = ViewIds.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = ViewIds.etCode;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = ViewIds.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a ConstraintLayout. It runs only after all
      // six lookups have succeeded.
      return new ActivityRedeemVipBinding((ConstraintLayout) rootView, redeemButton, codeInput,
          backIcon);
    }
    // id still holds the id of the failed lookup. If etCode and tvTip are both absent, the message
    // names etCode, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
