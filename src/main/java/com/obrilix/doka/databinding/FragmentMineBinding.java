/*
 * Binds a layout whose root is a NestedScrollView and exposes eleven of its child views as final
 * fields. inflate creates the tree, optionally attaches it, and hands the root to bind. bind
 * requires fourteen ids, builds the binding from eleven of them, and otherwise throws naming the
 * first absent id. Nothing is held beyond the references set once in the constructor.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class FragmentMineBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  /**
   * Typed as TextView to match its lookup in bind. If the layout element for btnOpenPro becomes a
   * class that is not a TextView, that lookup throws ClassCastException.
   */
  @NonNull
  public final TextView btnOpenPro;

  @NonNull
  public final ConstraintLayout clUserInfo;

  @NonNull
  public final LinearLayout llCameraSettings;

  @NonNull
  public final LinearLayout llFollowUs;

  @NonNull
  public final LinearLayout llFooter;

  @NonNull
  public final LinearLayout llRedeem;

  @NonNull
  public final LinearLayout llRedeemContainer;

  @NonNull
  public final LinearLayout llServices;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvUserId;

  /**
   * AppCompatTextView here, while the other text fields are plain TextView. The layout element
   * must be that class or a subclass, or the lookup in bind fails with a cast error.
   */
  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * Six consecutive parameters are LinearLayout, so a reordering slip in bind's constructor call
   * compiles and silently swaps those rows.
   */
  public FragmentMineBinding(@NonNull NestedScrollView rootView, @NonNull TextView btnOpenPro,
      @NonNull ConstraintLayout clUserInfo, @NonNull LinearLayout llCameraSettings,
      @NonNull LinearLayout llFollowUs, @NonNull LinearLayout llFooter,
      @NonNull LinearLayout llRedeem, @NonNull LinearLayout llRedeemContainer,
      @NonNull LinearLayout llServices, @NonNull TextView tvNickname, @NonNull TextView tvUserId,
      @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.btnOpenPro = btnOpenPro;
    this.clUserInfo = clUserInfo;
    this.llCameraSettings = llCameraSettings;
    this.llFollowUs = llFollowUs;
    this.llFooter = llFooter;
    this.llRedeem = llRedeem;
    this.llRedeemContainer = llRedeemContainer;
    this.llServices = llServices;
    this.tvNickname = tvNickname;
    this.tvUserId = tvUserId;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes yield no layout parameters and the caller
    // attaches the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, is returned and passed to bind.
    // The parent only shapes layout parameters.
    View root = inflater.inflate(LayoutIds.fragment_mine, parent, false);
    // Needs a non-null parent when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  private static FragmentMineBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing leaves the block and its id is reported.
    int id;
    missingId: {
      id = ViewIds.btnOpenPro;
      TextView btnOpenPro = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenPro == null) {
        break missingId;
      }

      id = ViewIds.clUserInfo;
      ConstraintLayout clUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (clUserInfo == null) {
        break missingId;
      }

      // This FrameLayout, the ImageView at ivAvatar and the TextView at tvProStatus are required
      // but not stored in fields. Callers reach them only by searching getRoot().
      id = ViewIds.flDokaPro;
      FrameLayout flDokaPro = ViewBindings.findChildViewById(rootView, id);
      if (flDokaPro == null) {
        break missingId;
      }

      id = ViewIds.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ViewIds.llCameraSettings;
      LinearLayout llCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (llCameraSettings == null) {
        break missingId;
      }

      id = ViewIds.llFollowUs;
      LinearLayout llFollowUs = ViewBindings.findChildViewById(rootView, id);
      if (llFollowUs == null) {
        break missingId;
      }

      id = ViewIds.llFooter;
      LinearLayout llFooter = ViewBindings.findChildViewById(rootView, id);
      if (llFooter == null) {
        break missingId;
      }

      id = ViewIds.llRedeem;
      LinearLayout llRedeem = ViewBindings.findChildViewById(rootView, id);
      if (llRedeem == null) {
        break missingId;
      }

      id = ViewIds.llRedeemContainer;
      LinearLayout llRedeemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llRedeemContainer == null) {
        break missingId;
      }

      id = ViewIds.llServices;
      LinearLayout llServices = ViewBindings.findChildViewById(rootView, id);
      if (llServices == null) {
        break missingId;
      }

      id = ViewIds.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = ViewIds.tvProStatus;
      TextView tvProStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProStatus == null) {
        break missingId;
      }

      id = ViewIds.tvUserId;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = ViewIds.tvVersion;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The NestedScrollView cast matches the rootView field type. It runs only after all fourteen
      // lookups have succeeded.
      return new FragmentMineBinding((NestedScrollView) rootView, btnOpenPro, clUserInfo,
          llCameraSettings, llFollowUs, llFooter, llRedeem, llRedeemContainer, llServices,
          tvNickname, tvUserId, tvVersion);
    }
    // Only reached through a break, so id is the first failing id in lookup order. If both
    // llFooter and tvVersion are missing, the message ends in id/llFooter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
