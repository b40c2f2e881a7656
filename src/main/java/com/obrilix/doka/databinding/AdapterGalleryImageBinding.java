/*
 * Wraps a gallery item layout that has a FrameLayout root. inflate requires a child with ID
 * imageView but does not keep it, so the binding exposes only the root. To reach the image view, a
 * caller has to search the root again.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class AdapterGalleryImageBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    public AdapterGalleryImageBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterGalleryImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.adapter_gallery_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        int id;
        missingId: {
            // This lookup only enforces that the image view exists. If it is missing, the throw
            // below names ViewIds.imageView.
            id = ViewIds.imageView;
            ImageView imageView = ViewBindings.findChildViewById(root, id);
            if (imageView == null) {
                break missingId;
            }

            // The layout's top element must be a FrameLayout for this cast to succeed.
            return new AdapterGalleryImageBinding((FrameLayout) root);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
