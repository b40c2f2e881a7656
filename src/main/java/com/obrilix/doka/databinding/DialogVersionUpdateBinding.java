/*
 * Inflates the version update dialog layout, whose root is a LinearLayout rather than a
 * ConstraintLayout, and keeps only that root. Both inflate overloads funnel into the
 * three-argument one. It inflates without attaching, adds the root to the parent on request, and
 * requires six children: two buttons, the top background layout, a spacer, the title and the
 * update description. These are checked in that order, and the first one absent is named in the
 * exception.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

	public final class DialogVersionUpdateBinding implements ViewBinding {
		@NonNull
		public final LinearLayout rootView;

		/**
		 * Only the root is held, so getRoot is the sole handle this binding offers.
		 */
		public DialogVersionUpdateBinding(@NonNull LinearLayout rootView) {
			this.rootView = rootView;
		}

		@Override
		@NonNull
		public LinearLayout getRoot() {
			return rootView;
		}

		@NonNull
		public static DialogVersionUpdateBinding inflate(@NonNull LayoutInflater inflater) {
			return inflate(inflater, null, false);
		}

		@NonNull
		public static DialogVersionUpdateBinding inflate(@NonNull LayoutInflater inflater,
				@Nullable ViewGroup parent, boolean attachToParent) {
			// Attaching is left to the explicit addView so the root gets the parent's layout
			// parameters without being added twice.
			View root = inflater.inflate(LayoutIds.dialog_version_update, parent, false);
			if (attachToParent) {
				parent.addView(root);
			}
			// Every required child must be present; otherwise the first missing ID is reported.
			int id;
			// Each lookup writes id first, so a break reports the view just sought. For example,
			// if the two buttons and the background layout exist but the spacer does not, id is
			// ViewIds.space_buttons.
			missingId: {
				id = ViewIds.btn_cancel;
				TextView btnCancel = ViewBindings.findChildViewById(root, id);
				if (btnCancel == null) {
					break missingId;
				}

				id = ViewIds.btn_update;
				TextView btnUpdate = ViewBindings.findChildViewById(root, id);
				if (btnUpdate == null) {
					break missingId;
				}

				id = ViewIds.ll_top_bg;
				LinearLayout llTopBg = ViewBindings.findChildViewById(root, id);
				if (llTopBg == null) {
					break missingId;
				}

				// Even the Space view between the buttons must exist, or inflation fails.
				id = ViewIds.space_buttons;
				Space spaceButtons = ViewBindings.findChildViewById(root, id);
				if (spaceButtons == null) {
					break missingId;
				}

				id = ViewIds.tv_title;
				TextView tvTitle = ViewBindings.findChildViewById(root, id);
				if (tvTitle == null) {
					break missingId;
				}

				id = ViewIds.tv_update_desc;
				TextView tvUpdateDesc = ViewBindings.findChildViewById(root, id);
				if (tvUpdateDesc == null) {
					break missingId;
				}

				// The cast requires the layout's root element to be a LinearLayout, which matches
				// the type of the rootView field.
				return new DialogVersionUpdateBinding((LinearLayout) root);
			}
			String missingId = root.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
	}
