/*
 * Wraps the web-view screen layout, whose root is a LinearLayout rather than the ConstraintLayout
 * the other screens here use. inflate looks up the back button, progress bar, title text and
 * WebView in that order and keeps all four, so every lookup feeds a field. The first missing one
 * raises a NullPointerException naming its ID.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivityWebviewBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Found under the shared ViewIds.tvTitle ID. The settings and watermark bindings check that ID
     * but discard the view, while here it is kept as titleText.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final WebView webView;

    public ActivityWebviewBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull ProgressBar progressBar, @NonNull TextView titleText,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.webView = webView;
    }

    /**
     * Returns LinearLayout to match the cast in inflate, so changing the layout's root element
     * type means changing both.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout's own root. A given parent
        // only supplies layout parameters unless attachToParent adds the root below.
        View root = inflater.inflate(LayoutIds.activity_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each required view is looked up in order; the first missing one is reported.
        int id;
        missingId: {
            id = ViewIds.ivBack;
            ImageView backButton = ViewBindings.findChildViewById(root, id);
            if (backButton == null) {
                break missingId;
            }

            id = ViewIds.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(root, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.webView;
            WebView webView = ViewBindings.findChildViewById(root, id);
            if (webView == null) {
                break missingId;
            }

            // Example: if the layout lacks webView, the three earlier lookups succeed, id ends as
            // ViewIds.webView, and the throw below names that resource.
            return new ActivityWebviewBinding((LinearLayout) root, backButton, progressBar,
                    titleText, webView);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
