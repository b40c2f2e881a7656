/*
 * Wraps the user-info screen layout and exposes the logout button, the modify-password and
 * modify-phone rows, the back button and three text views as typed fields. The three-argument
 * inflate inflates the layout, optionally attaches it, then checks fourteen child IDs under the
 * root. Seven of the found views, plus the root, reach the constructor; the other seven only have
 * to exist. The first null lookup ends the search and raises a NullPointerException naming that
 * ID.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ActivityUserInfoBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Found under ViewIds.btnLogout. Like every field here, it is final and set only by the
     * constructor.
     */
    @NonNull
    public final Button logoutButton;

    @NonNull
    public final ConstraintLayout modifyPasswordLayout;

    @NonNull
    public final ConstraintLayout modifyPhoneLayout;

    @NonNull
    public final ImageView backButton;

    /**
     * Found under ViewIds.tvDeleteAccount and typed as a TextView, so any click handling is
     * attached to a text view rather than a button.
     */
    @NonNull
    public final TextView deleteAccountText;

    /**
     * Value views for nickname and phone, found under ViewIds.tvNicknameValue and
     * ViewIds.tvPhoneValue.
     */
    @NonNull
    public final TextView nicknameValueText;

    @NonNull
    public final TextView phoneValueText;

    /**
     * Takes the root and seven views in the order inflate passes them, and stores them without
     * checks.
     */
    public ActivityUserInfoBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button logoutButton,
            @NonNull ConstraintLayout modifyPasswordLayout,
            @NonNull ConstraintLayout modifyPhoneLayout,
            @NonNull ImageView backButton,
            @NonNull TextView deleteAccountText,
            @NonNull TextView nicknameValueText,
            @NonNull TextView phoneValueText) {
        this.rootView = rootView;
        this.logoutButton = logoutButton;
        this.modifyPasswordLayout = modifyPasswordLayout;
        this.modifyPhoneLayout = modifyPhoneLayout;
        this.backButton = backButton;
        this.deleteAccountText = deleteAccountText;
        this.nicknameValueText = nicknameValueText;
        this.phoneValueText = phoneValueText;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, matching the cast done in inflate.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): the root gets no parent layout parameters and is not
     * attached.
     */
    @NonNull
    public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A given parent supplies layout parameters to the inflated root. The root is added to the
     * parent only when attachToParent is true, which then needs a non-null parent.
     */
    @NonNull
    public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater returns the layout's own root, which the lookups
        // below search under.
        View root = inflater.inflate(LayoutIds.activity_user_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each required view is looked up in order; the first missing one is reported.
        int id;
        missingId: {
            id = ViewIds.btnLogout;
            Button logoutButton = ViewBindings.findChildViewById(root, id);
            if (logoutButton == null) {
                break missingId;
            }

            id = ViewIds.clModifyPassword;
            ConstraintLayout modifyPasswordLayout = ViewBindings.findChildViewById(root, id);
            if (modifyPasswordLayout == null) {
                break missingId;
            }

            id = ViewIds.clModifyPhone;
            ConstraintLayout modifyPhoneLayout = ViewBindings.findChildViewById(root, id);
            if (modifyPhoneLayout == null) {
                break missingId;
            }

            // The views from clToolbar through llSettings are required but kept only as locals, so
            // the binding does not expose them. Code that needs, for example, the avatar image has
            // to look it up through the root itself.
            id = ViewIds.clToolbar;
            ConstraintLayout clToolbar = ViewBindings.findChildViewById(root, id);
            if (clToolbar == null) {
                break missingId;
            }

            id = ViewIds.ivArrow1;
            ImageView ivArrow1 = ViewBindings.findChildViewById(root, id);
            if (ivArrow1 == null) {
                break missingId;
            }

            id = ViewIds.ivArrow2;
            ImageView ivArrow2 = ViewBindings.findChildViewById(root, id);
            if (ivArrow2 == null) {
                break missingId;
            }

            id = ViewIds.ivArrow3;
            ImageView ivArrow3 = ViewBindings.findChildViewById(root, id);
            if (ivArrow3 == null) {
                break missingId;
            }

            id = ViewIds.ivArrow4;
            ImageView ivArrow4 = ViewBindings.findChildViewById(root, id);
            if (ivArrow4 == null) {
                break missingId;
            }

            id = ViewIds.ivAvatar;
            ImageView ivAvatar = ViewBindings.findChildViewById(root, id);
            if (ivAvatar == null) {
                break missingId;
            }

            // Uses the ivBack ID shared with other screens. The search is confined to this root,
            // so the shared ID picks out this layout's back button.
            id = ViewIds.ivBack;
            ImageView backButton = ViewBindings.findChildViewById(root, id);
            if (backButton == null) {
                break missingId;
            }

            id = ViewIds.llSettings;
            LinearLayout llSettings = ViewBindings.findChildViewById(root, id);
            if (llSettings == null) {
                break missingId;
            }

            id = ViewIds.tvDeleteAccount;
            TextView deleteAccountText = ViewBindings.findChildViewById(root, id);
            if (deleteAccountText == null) {
                break missingId;
            }

            id = ViewIds.tvNicknameValue;
            TextView nicknameValueText = ViewBindings.findChildViewById(root, id);
            if (nicknameValueText == null) {
                break missingId;
            }

            id = ViewIds.tvPhoneValue;
            TextView phoneValueText = ViewBindings.findChildViewById(root, id);
            if (phoneValueText == null) {
                break missingId;
            }

            // Arguments must follow the constructor's parameter order. The three trailing
            // TextViews share a type, so swapping them would still compile but bind the wrong
            // text.
            return new ActivityUserInfoBinding((ConstraintLayout) root, logoutButton,
                    modifyPasswordLayout, modifyPhoneLayout, backButton, deleteAccountText,
                    nicknameValueText, phoneValueText);
        }
        // Example: if every view exists except tvPhoneValue, the last assignment before the break
        // is id = ViewIds.tvPhoneValue, so the message ends with that resource's full name.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
