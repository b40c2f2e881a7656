/*
 * Inflates the common confirm dialog layout and keeps only its root ConstraintLayout. Both inflate
 * overloads end in the three-argument one, which inflates without attaching, optionally adds the
 * root to the parent, then requires the cancel button, confirm button, message and title. They are
 * checked in that order, and the first one missing stops construction with its ID name in the
 * exception.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

	public final class DialogCommonConfirmBinding implements ViewBinding {
		@NonNull
		public final ConstraintLayout rootView;

		public DialogCommonConfirmBinding(@NonNull ConstraintLayout rootView) {
			this.rootView = rootView;
		}

		@Override
		@NonNull
		public ConstraintLayout getRoot() {
			return rootView;
		}

		@NonNull
		public static DialogCommonConfirmBinding inflate(@NonNull LayoutInflater inflater) {
			return inflate(inflater, null, false);
		}

		@NonNull
		public static DialogCommonConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
				boolean attachToParent) {
			// The parent, when given, only supplies layout parameters here; attaching happens in
			// the next step and only when requested.
			View root = inflater.inflate(LayoutIds.dialog_common_confirm, parent, false);
			if (attachToParent) {
				parent.addView(root);
			}
			// Every required child must be present; otherwise the first missing ID is reported.
			int id;
			// The four lookups act purely as a presence check, since the constructor receives only
			// the root. id is kept up to date so that a break reports the ID being looked up.
			missingId: {
				id = ViewIds.btnCancel;
				TextView btnCancel = ViewBindings.findChildViewById(root, id);
				if (btnCancel == null) {
					break missingId;
				}

				id = ViewIds.btnConfirm;
				TextView btnConfirm = ViewBindings.findChildViewById(root, id);
				if (btnConfirm == null) {
					break missingId;
				}

				id = ViewIds.tvMessage;
				TextView tvMessage = ViewBindings.findChildViewById(root, id);
				if (tvMessage == null) {
					break missingId;
				}

				id = ViewIds.tvTitle;
				TextView tvTitle = ViewBindings.findChildViewById(root, id);
				if (tvTitle == null) {
					break missingId;
				}

				// Reached only after all four views were found; the cast requires a
				// ConstraintLayout root.
				return new DialogCommonConfirmBinding((ConstraintLayout) root);
			}
			String missingId = root.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
	}
