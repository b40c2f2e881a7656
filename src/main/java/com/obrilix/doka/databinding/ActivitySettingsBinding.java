/*
 * Wraps the settings screen's inflated layout in one object whose final fields give typed access
 * to its views. The one-argument inflate delegates to the three-argument one. That method inflates
 * the layout, optionally attaches it to a parent, then looks up twenty-six child views by ID under
 * the root. Twenty of them, with the root, go into the constructor and become fields. The other
 * six are only checked for presence. If any lookup returns null, no binding is built and a
 * NullPointerException names the missing ID, so a caller gets either a fully populated binding or
 * none at all.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * Top view of the inflated layout and the same object getRoot returns. inflate obtains it by
     * casting the inflated root, so the layout's top element must be a ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Container rows for the five extension options (auto, bokeh, face retouch, HDR, night). Each
     * is paired by name with a switch and a divider further down. Every field in this class is
     * final and assigned once, in the constructor.
     */
    @NonNull
    public final ConstraintLayout cameraXExtensionAutoLayout;

    @NonNull
    public final ConstraintLayout cameraXExtensionBokehLayout;

    @NonNull
    public final ConstraintLayout cameraXExtensionFaceRetouchLayout;

    @NonNull
    public final ConstraintLayout cameraXExtensionHdrLayout;

    @NonNull
    public final ConstraintLayout cameraXExtensionNightLayout;

    /**
     * Containers for the privacy-policy and user-agreement entries. Their text views are checked
     * for presence by inflate but are not kept as fields.
     */
    @NonNull
    public final ConstraintLayout privacyPolicyLayout;

    @NonNull
    public final ConstraintLayout userAgreementLayout;

    /**
     * Found under ViewIds.ivBack, the same ID that the user-info, watermark and web-view bindings
     * in this package use for their back button.
     */
    @NonNull
    public final ImageView backButton;

    /**
     * Toggles for the five extension options, in the same auto, bokeh, face retouch, HDR, night
     * order as the layouts and dividers.
     */
    @NonNull
    public final SwitchCompat cameraXExtensionAutoSwitch;

    @NonNull
    public final SwitchCompat cameraXExtensionBokehSwitch;

    @NonNull
    public final SwitchCompat cameraXExtensionFaceRetouchSwitch;

    @NonNull
    public final SwitchCompat cameraXExtensionHdrSwitch;

    @NonNull
    public final SwitchCompat cameraXExtensionNightSwitch;

    /**
     * Heading for the extension group, found under ViewIds.tvCameraXExtensionTitle. It is distinct
     * from the view under ViewIds.tvTitle, which inflate checks but does not keep.
     */
    @NonNull
    public final TextView cameraXExtensionTitle;

    /**
     * Dividers for the five extension rows, each found under a ViewIds entry whose name starts
     * with v followed by the field name's stem.
     */
    @NonNull
    public final View cameraXExtensionAutoDivider;

    @NonNull
    public final View cameraXExtensionBokehDivider;

    @NonNull
    public final View cameraXExtensionFaceRetouchDivider;

    @NonNull
    public final View cameraXExtensionHdrDivider;

    @NonNull
    public final View cameraXExtensionNightDivider;

    /**
     * Filled from the view with ID ViewIds.vCameraXExtensionSectionDivider, so this field's name
     * does not match its ID name.
     */
    @NonNull
    public final View sectionDivider;

    /**
     * Stores each reference as given, with no checks. inflate is the path that guarantees none is
     * null and that all come from one inflated tree.
     */
    public ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout cameraXExtensionAutoLayout,
            @NonNull ConstraintLayout cameraXExtensionBokehLayout,
            @NonNull ConstraintLayout cameraXExtensionFaceRetouchLayout,
            @NonNull ConstraintLayout cameraXExtensionHdrLayout,
            @NonNull ConstraintLayout cameraXExtensionNightLayout,
            @NonNull ConstraintLayout privacyPolicyLayout,
            @NonNull ConstraintLayout userAgreementLayout,
            @NonNull ImageView backButton,
            @NonNull SwitchCompat cameraXExtensionAutoSwitch,
            @NonNull SwitchCompat cameraXExtensionBokehSwitch,
            @NonNull SwitchCompat cameraXExtensionFaceRetouchSwitch,
            @NonNull SwitchCompat cameraXExtensionHdrSwitch,
            @NonNull SwitchCompat cameraXExtensionNightSwitch,
            @NonNull TextView cameraXExtensionTitle,
            @NonNull View cameraXExtensionAutoDivider,
            @NonNull View cameraXExtensionBokehDivider,
            @NonNull View cameraXExtensionFaceRetouchDivider,
            @NonNull View cameraXExtensionHdrDivider,
            @NonNull View cameraXExtensionNightDivider,
            @NonNull View sectionDivider) {
        this.rootView = rootView;
        this.cameraXExtensionAutoLayout = cameraXExtensionAutoLayout;
        this.cameraXExtensionBokehLayout = cameraXExtensionBokehLayout;
        this.cameraXExtensionFaceRetouchLayout = cameraXExtensionFaceRetouchLayout;
        this.cameraXExtensionHdrLayout = cameraXExtensionHdrLayout;
        this.cameraXExtensionNightLayout = cameraXExtensionNightLayout;
        this.privacyPolicyLayout = privacyPolicyLayout;
        this.userAgreementLayout = userAgreementLayout;
        this.backButton = backButton;
        this.cameraXExtensionAutoSwitch = cameraXExtensionAutoSwitch;
        this.cameraXExtensionBokehSwitch = cameraXExtensionBokehSwitch;
        this.cameraXExtensionFaceRetouchSwitch = cameraXExtensionFaceRetouchSwitch;
        this.cameraXExtensionHdrSwitch = cameraXExtensionHdrSwitch;
        this.cameraXExtensionNightSwitch = cameraXExtensionNightSwitch;
        this.cameraXExtensionTitle = cameraXExtensionTitle;
        this.cameraXExtensionAutoDivider = cameraXExtensionAutoDivider;
        this.cameraXExtensionBokehDivider = cameraXExtensionBokehDivider;
        this.cameraXExtensionFaceRetouchDivider = cameraXExtensionFaceRetouchDivider;
        this.cameraXExtensionHdrDivider = cameraXExtensionHdrDivider;
        this.cameraXExtensionNightDivider = cameraXExtensionNightDivider;
        this.sectionDivider = sectionDivider;
    }

    /**
     * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use
     * ConstraintLayout methods on the root without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): no parent supplies layout parameters and nothing is
     * attached.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Builds a binding from a fresh copy of the settings layout. A given parent only supplies
     * layout parameters unless attachToParent is true, in which case the root is added as its last
     * child. That case needs a non-null parent.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so the return value is the layout's own
        // root rather than the parent. Attaching, if wanted, happens explicitly just below.
        View root = inflater.inflate(LayoutIds.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each required view is looked up in order; the first missing one is reported.
        int id;
        // Each failed lookup breaks out of this labeled block to the code after it, with id still
        // holding the ID just tried. A run where every view is found returns from inside the block
        // and never reaches the throw.
        missingId: {
            id = ViewIds.clCameraXExtensionAuto;
            ConstraintLayout cameraXExtensionAutoLayout = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionAutoLayout == null) {
                break missingId;
            }

            id = ViewIds.clCameraXExtensionBokeh;
            ConstraintLayout cameraXExtensionBokehLayout = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionBokehLayout == null) {
                break missingId;
            }

            id = ViewIds.clCameraXExtensionFaceRetouch;
            ConstraintLayout cameraXExtensionFaceRetouchLayout = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionFaceRetouchLayout == null) {
                break missingId;
            }

            id = ViewIds.clCameraXExtensionHdr;
            ConstraintLayout cameraXExtensionHdrLayout = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionHdrLayout == null) {
                break missingId;
            }

            id = ViewIds.clCameraXExtensionNight;
            ConstraintLayout cameraXExtensionNightLayout = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionNightLayout == null) {
                break missingId;
            }

            id = ViewIds.clPrivacyPolicy;
            ConstraintLayout privacyPolicyLayout = ViewBindings.findChildViewById(root, id);
            if (privacyPolicyLayout == null) {
                break missingId;
            }

            id = ViewIds.clUserAgreement;
            ConstraintLayout userAgreementLayout = ViewBindings.findChildViewById(root, id);
            if (userAgreementLayout == null) {
                break missingId;
            }

            id = ViewIds.ivBack;
            ImageView backButton = ViewBindings.findChildViewById(root, id);
            if (backButton == null) {
                break missingId;
            }

            // These three LinearLayout groups must exist but are not stored. Removing any one from
            // the layout still makes inflate throw.
            id = ViewIds.llExtensionGroup;
            LinearLayout llExtensionGroup = ViewBindings.findChildViewById(root, id);
            if (llExtensionGroup == null) {
                break missingId;
            }

            id = ViewIds.llExtensionSection;
            LinearLayout llExtensionSection = ViewBindings.findChildViewById(root, id);
            if (llExtensionSection == null) {
                break missingId;
            }

            id = ViewIds.llPolicySection;
            LinearLayout llPolicySection = ViewBindings.findChildViewById(root, id);
            if (llPolicySection == null) {
                break missingId;
            }

            id = ViewIds.switchCameraXExtensionAuto;
            SwitchCompat cameraXExtensionAutoSwitch = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionAutoSwitch == null) {
                break missingId;
            }

            id = ViewIds.switchCameraXExtensionBokeh;
            SwitchCompat cameraXExtensionBokehSwitch = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionBokehSwitch == null) {
                break missingId;
            }

            id = ViewIds.switchCameraXExtensionFaceRetouch;
            SwitchCompat cameraXExtensionFaceRetouchSwitch = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionFaceRetouchSwitch == null) {
                break missingId;
            }

            id = ViewIds.switchCameraXExtensionHdr;
            SwitchCompat cameraXExtensionHdrSwitch = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionHdrSwitch == null) {
                break missingId;
            }

            id = ViewIds.switchCameraXExtensionNight;
            SwitchCompat cameraXExtensionNightSwitch = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionNightSwitch == null) {
                break missingId;
            }

            id = ViewIds.tvCameraXExtensionTitle;
            TextView cameraXExtensionTitle = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionTitle == null) {
                break missingId;
            }

            // These three text views are likewise required, then discarded after the check.
            id = ViewIds.tvPrivacyPolicy;
            TextView tvPrivacyPolicy = ViewBindings.findChildViewById(root, id);
            if (tvPrivacyPolicy == null) {
                break missingId;
            }

            id = ViewIds.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(root, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = ViewIds.tvUserAgreement;
            TextView tvUserAgreement = ViewBindings.findChildViewById(root, id);
            if (tvUserAgreement == null) {
                break missingId;
            }

            id = ViewIds.vCameraXExtensionAutoDivider;
            View cameraXExtensionAutoDivider = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionAutoDivider == null) {
                break missingId;
            }

            id = ViewIds.vCameraXExtensionBokehDivider;
            View cameraXExtensionBokehDivider = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionBokehDivider == null) {
                break missingId;
            }

            id = ViewIds.vCameraXExtensionFaceRetouchDivider;
            View cameraXExtensionFaceRetouchDivider = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionFaceRetouchDivider == null) {
                break missingId;
            }

            id = ViewIds.vCameraXExtensionHdrDivider;
            View cameraXExtensionHdrDivider = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionHdrDivider == null) {
                break missingId;
            }

            id = ViewIds.vCameraXExtensionNightDivider;
            View cameraXExtensionNightDivider = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionNightDivider == null) {
                break missingId;
            }

            // Example: if every earlier view exists but this one is missing, id stays
            // ViewIds.vCameraXExtensionSectionDivider and the exception message names that
            // resource.
            id = ViewIds.vCameraXExtensionSectionDivider;
            View cameraXExtensionSectionDivider = ViewBindings.findChildViewById(root, id);
            if (cameraXExtensionSectionDivider == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter order exactly. Many
            // neighbouring parameters share a type, so a swap would still compile but bind the
            // wrong view to a field.
            return new ActivitySettingsBinding((ConstraintLayout) root, cameraXExtensionAutoLayout,
                    cameraXExtensionBokehLayout, cameraXExtensionFaceRetouchLayout,
                    cameraXExtensionHdrLayout, cameraXExtensionNightLayout, privacyPolicyLayout,
                    userAgreementLayout, backButton, cameraXExtensionAutoSwitch,
                    cameraXExtensionBokehSwitch, cameraXExtensionFaceRetouchSwitch,
                    cameraXExtensionHdrSwitch, cameraXExtensionNightSwitch, cameraXExtensionTitle,
                    cameraXExtensionAutoDivider, cameraXExtensionBokehDivider,
                    cameraXExtensionFaceRetouchDivider, cameraXExtensionHdrDivider,
                    cameraXExtensionNightDivider, cameraXExtensionSectionDivider);
        }
        // getResourceName turns the numeric ID into its full package:type/entry name for the
        // message. Every break follows an assignment to id, so this line always sees the ID of the
        // view that was not found.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
