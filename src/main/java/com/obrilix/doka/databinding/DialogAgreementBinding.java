/*
 * Inflates the agreement dialog layout and wraps its root ConstraintLayout, both buttons, the
 * checkbox and the content text in an immutable holder. The one-argument inflate passes no parent
 * and no attach request to the three-argument inflate. That overload inflates the layout,
 * optionally adds the root to the parent, then looks up seven child IDs in a fixed order. A
 * binding is built only when all seven are found; otherwise the name of the first missing ID is
 * thrown.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

	public final class DialogAgreementBinding implements ViewBinding {
		@NonNull
		public final ConstraintLayout rootView;

		@NonNull
		public final TextView btnAgree;

		@NonNull
		public final TextView btnDisagree;

		@NonNull
		public final CheckBox cbAgreement;

		@NonNull
		public final TextView tvContent;

		/**
		 * Stores the given views without checking them; the presence checks are made only in the
		 * three-argument inflate, so a binding built directly skips them.
		 */
		public DialogAgreementBinding(@NonNull ConstraintLayout rootView,
				@NonNull TextView btnAgree, @NonNull TextView btnDisagree,
				@NonNull CheckBox cbAgreement, @NonNull TextView tvContent) {
			this.rootView = rootView;
			this.btnAgree = btnAgree;
			this.btnDisagree = btnDisagree;
			this.cbAgreement = cbAgreement;
			this.tvContent = tvContent;
		}

		@Override
		@NonNull
		public ConstraintLayout getRoot() {
			return rootView;
		}

		@NonNull
		public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater) {
			return inflate(inflater, null, false);
		}

		@NonNull
		public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
				boolean attachToParent) {
			// Passing the parent with attach set to false lets the parent supply layout parameters
			// for the root without adding it, so the explicit addView below attaches it at most
			// once.
			View root = inflater.inflate(LayoutIds.dialog_agreement, parent, false);
			if (attachToParent) {
				parent.addView(root);
			}
			// Every required child must be present; otherwise the first missing ID is reported.
			int id;
			// Each break jumps past the return to the throw with id still holding the ID just
			// tried, so the message names the first missing view. For example, if both buttons
			// exist but the checkbox does not, id equals ViewIds.cbAgreement when the block is
			// left.
			missingId: {
				id = ViewIds.btnAgree;
				TextView btnAgree = ViewBindings.findChildViewById(root, id);
				if (btnAgree == null) {
					break missingId;
				}

				id = ViewIds.btnDisagree;
				TextView btnDisagree = ViewBindings.findChildViewById(root, id);
				if (btnDisagree == null) {
					break missingId;
				}

				id = ViewIds.cbAgreement;
				CheckBox cbAgreement = ViewBindings.findChildViewById(root, id);
				if (cbAgreement == null) {
					break missingId;
				}

				// The button row, scroll container and title must also be present, even though the
				// constructor does not receive them.
				id = ViewIds.llButtons;
				LinearLayout llButtons = ViewBindings.findChildViewById(root, id);
				if (llButtons == null) {
					break missingId;
				}

				id = ViewIds.nsvContent;
				NestedScrollView nsvContent = ViewBindings.findChildViewById(root, id);
				if (nsvContent == null) {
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

				// The cast requires the layout's root element to be a ConstraintLayout; any other
				// root type fails here with a ClassCastException.
				return new DialogAgreementBinding((ConstraintLayout) root, btnAgree, btnDisagree,
						cbAgreement, tvContent);
			}
			// Turns the numeric ID into its resource name so the exception message is readable.
			String missingId = root.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
	}
