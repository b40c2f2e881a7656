/*
 * Wraps the watermark settings layout and exposes its back button and the RecyclerView that lists
 * watermark options. inflate checks four IDs in order (toolbar container, back button, option
 * list, title) and keeps only the middle two. A missing one raises a NullPointerException naming
 * its ID.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivityWatermarkSettingsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView backButton;

    /**
     * Only the list view itself is exposed; no adapter or layout manager is set on it here.
     */
    @NonNull
    public final RecyclerView watermarkOptionsList;

    public ActivityWatermarkSettingsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backButton,
            @NonNull RecyclerView watermarkOptionsList) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.watermarkOptionsList = watermarkOptionsList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWatermarkSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWatermarkSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A given parent only supplies layout parameters here. The root is added to it below just
        // when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(LayoutIds.activity_watermark_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each required view is looked up in order; the first missing one is reported.
        int id;
        missingId: {
            // clToolbar and tvTitle are checked for presence and then dropped, so they are not
            // fields of the binding.
            id = ViewIds.clToolbar;
            ConstraintLayout clToolbar = ViewBindings.findChildViewById(root, id);
            if (clToolbar == null) {
                break missingId;
            }

            id = ViewIds.ivBack;
            ImageView backButton = ViewBindings.findChildViewById(root, id);
            if (backButton == null) {
                break missingId;
            }

            id = ViewIds.rvWatermarkOptions;
            RecyclerView watermarkOptionsList = ViewBindings.findChildViewById(root, id);
            if (watermarkOptionsList == null) {
                break missingId;
            }

            id = ViewIds.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(root, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast needs the layout's top element to be a ConstraintLayout; otherwise
            // ClassCastException is thrown even though every lookup succeeded.
            return new ActivityWatermarkSettingsBinding((ConstraintLayout) root, backButton,
                    watermarkOptionsList);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
