/*
 * Inflates the permission explanation dialog layout and wraps its root ConstraintLayout, confirm
 * button, icon, content text and title in an immutable holder. The one-argument inflate delegates
 * with no parent and no attaching. The three-argument inflate inflates, optionally attaches, and
 * finds the four children in order. Each child it finds is passed to the constructor, so every
 * field refers to a view inside the inflated root. A missing child ends the call with an exception
 * naming its ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

	public final class DialogPermissionExplanationBinding implements ViewBinding {
		@NonNull
		public final ConstraintLayout rootView;

		@NonNull
		public final TextView btnConfirm;

		@NonNull
		public final ImageView ivIcon;

		@NonNull
		public final TextView tvContent;

		@NonNull
		public final TextView tvTitle;

		/**
		 * Assigns the references as given; nothing here checks that they belong to rootView, a
		 * guarantee that holds only for bindings created through inflate.
		 */
		public DialogPermissionExplanationBinding(@NonNull ConstraintLayout rootView,
				@NonNull TextView btnConfirm, @NonNull ImageView ivIcon,
				@NonNull TextView tvContent, @NonNull TextView tvTitle) {
			this.rootView = rootView;
			this.btnConfirm = btnConfirm;
			this.ivIcon = ivIcon;
			this.tvContent = tvContent;
			this.tvTitle = tvTitle;
		}

		@Override
		@NonNull
		public ConstraintLayout getRoot() {
			return rootView;
		}

		@NonNull
		public static DialogPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater) {
			return inflate(inflater, null, false);
		}

		@NonNull
		public static DialogPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater,
				@Nullable ViewGroup parent, boolean attachToParent) {
			// The parent, if any, only provides layout parameters during inflation; attaching is
			// decided by attachToParent on the next line.
			View root = inflater.inflate(LayoutIds.dialog_permission_explanation, parent, false);
			if (attachToParent) {
				parent.addView(root);
			}
			// Every required child must be present; otherwise the first missing ID is reported.
			int id;
			// The lookup order sets which ID is reported when several are absent. If the icon and
			// title are both missing, the icon's ID is reported, because the icon is checked
			// first.
			missingId: {
				id = ViewIds.btnConfirm;
				TextView btnConfirm = ViewBindings.findChildViewById(root, id);
				if (btnConfirm == null) {
					break missingId;
				}

				id = ViewIds.ivIcon;
				ImageView ivIcon = ViewBindings.findChildViewById(root, id);
				if (ivIcon == null) {
					break missingId;
				}

				id = ViewIds.tvContent;
				TextView tvContent = ViewBindings.findChildViewById(root, id);
				if (tvContent == null) {
					break missingId;
				}

				id = ViewIds.tvTitle;
				TextView tvTitle = ViewBindings.findChildViewById(root, id);
				if (tvTitle == null) {
					break missingId;
				}

				// All four lookups succeeded, so every constructor argument is non-null; the cast
				// requires a ConstraintLayout root.
				return new DialogPermissionExplanationBinding((ConstraintLayout) root, btnConfirm,
						ivIcon, tvContent, tvTitle);
			}
			// getResourceName maps the numeric ID back to its resource name for the exception
			// text.
			String missingId = root.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
	}
