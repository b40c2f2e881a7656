/*
 * Inflates the login layout, checks that fifteen ids are present and exposes the root plus
 * thirteen views. These cover the phone, password and code inputs, the action button, the
 * agreement checkbox and text, and the text controls for getting a code, switching login mode and
 * switching to register. The three-argument inflate inflates detached, optionally adds the root to
 * a parent and checks each id in a fixed order. It then passes the found views positionally to the
 * constructor. If any lookup fails, it throws a NullPointerException naming that id.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final CheckBox agreementCheckBox;

  /**
   * Holds the ConstraintLayout with id clCode, which groups the code input area.
   */
  @NonNull
  public final ConstraintLayout codeContainer;

  /**
   * Holds the view with id etCode.
   */
  @NonNull
  public final EditText codeInput;

  /**
   * Holds the view with id etPassword.
   */
  @NonNull
  public final EditText passwordInput;

  /**
   * Holds the view with id etPhone.
   */
  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final TextView agreementText;

  /**
   * Holds the view with id tvGetCode.
   */
  @NonNull
  public final TextView getCodeText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Holds the view with id tvSwitchLoginMode.
   */
  @NonNull
  public final TextView switchLoginModeText;

  /**
   * Holds the view with id tvSwitchRegister.
   */
  @NonNull
  public final TextView switchRegisterText;

  @NonNull
  public final TextView titleText;

  /**
   * Several parameters share a type, such as three EditTexts and five trailing TextViews. Argument
   * order must match this parameter order exactly, because a swap still compiles and silently
   * binds the wrong view to a field.
   */
  public ActivityLoginBinding(@NonNull ConstraintLayout root, @NonNull Button actionButton,
      @NonNull CheckBox agreementCheckBox, @NonNull ConstraintLayout codeContainer,
      @NonNull EditText codeInput, @NonNull EditText passwordInput, @NonNull EditText phoneInput,
      @NonNull ImageView backIcon, @NonNull TextView agreementText, @NonNull TextView getCodeText,
      @NonNull TextView subtitleText, @NonNull TextView switchLoginModeText,
      @NonNull TextView switchRegisterText, @NonNull TextView titleText) {
    this.root = root;
    this.actionButton = actionButton;
    this.agreementCheckBox = agreementCheckBox;
    this.codeContainer = codeContainer;
    this.codeInput = codeInput;
    this.passwordInput = passwordInput;
    this.phoneInput = phoneInput;
    this.backIcon = backIcon;
    this.agreementText = agreementText;
    this.getCodeText = getCodeText;
    this.subtitleText = subtitleText;
    this.switchLoginModeText = switchLoginModeText;
    this.switchRegisterText = switchRegisterText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach mean the caller receives a detached root with no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root itself rather than the
    // parent. Passing parent still lets it build the root's layout params.
    View rootView = inflater.inflate(LayoutIds.activity_login, parent, false);
    // When this is true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.btnAction;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.cbAgreement;
      CheckBox agreementCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreementCheckBox == null) {
        break missingId;
      }

      // The local is named clCode but is passed into the codeContainer field.
      id = ViewIds.clCode;
      ConstraintLayout clCode = ViewBindings.findChildViewById(rootView, id);
      if (clCode == null) {
        break missingId;
      }

      // clToolbar and, below it, llAgreement are required by the checks but are not stored in any
      // field. A layout missing either still fails inflate.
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

      id = ViewIds.etPassword;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = ViewIds.etPhone;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = ViewIds.llAgreement;
      LinearLayout llAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llAgreement == null) {
        break missingId;
      }

      id = ViewIds.tvAgreementText;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = ViewIds.tvGetCode;
      TextView getCodeText = ViewBindings.findChildViewById(rootView, id);
      if (getCodeText == null) {
        break missingId;
      }

      id = ViewIds.tvSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.tvSwitchLoginMode;
      TextView switchLoginModeText = ViewBindings.findChildViewById(rootView, id);
      if (switchLoginModeText == null) {
        break missingId;
      }

      id = ViewIds.tvSwitchRegister;
      TextView switchRegisterText = ViewBindings.findChildViewById(rootView, id);
      if (switchRegisterText == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // These arguments follow the constructor's parameter order. The five TextViews at the end
      // run agreement, get-code, subtitle, switch-mode, switch-register and then title, and
      // reordering them would mislabel fields without any error.
      return new ActivityLoginBinding((ConstraintLayout) rootView, actionButton, agreementCheckBox,
          clCode, codeInput, passwordInput, phoneInput, backIcon, agreementText, getCodeText,
          subtitleText, switchLoginModeText, switchRegisterText, titleText);
    }
    // id holds the id whose lookup just failed, because every check sets id before searching. For
    // example, if etPassword and tvTitle are both missing, the message names only etPassword, the
    // earlier check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
