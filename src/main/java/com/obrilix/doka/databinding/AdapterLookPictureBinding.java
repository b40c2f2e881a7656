/*
 * Wraps a picture-viewing item layout that has a ConstraintLayout root. inflate requires a
 * PhotoView child with ID ivPicture, from the chrisbanes PhotoView library, but the binding keeps
 * only the root. The PhotoView can be reached only by searching the root again.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class AdapterLookPictureBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    public AdapterLookPictureBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterLookPictureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterLookPictureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.adapter_look_picture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        int id;
        missingId: {
            // findChildViewById is generic and casts its result to the target type, so a view
            // under this ID that is not a PhotoView fails here with ClassCastException rather than
            // returning null.
            id = ViewIds.ivPicture;
            PhotoView ivPicture = ViewBindings.findChildViewById(root, id);
            if (ivPicture == null) {
                break missingId;
            }

            // The layout's top element must be a ConstraintLayout for this cast to succeed.
            return new AdapterLookPictureBinding((ConstraintLayout) root);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
