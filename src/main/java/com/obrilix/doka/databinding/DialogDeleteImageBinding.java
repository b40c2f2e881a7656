/*
 * Inflates the delete-image dialog layout and keeps only its root ConstraintLayout. The
 * three-argument inflate, also reached from the one-argument form with no parent, inflates
 * unattached and attaches only on request. It then looks up six child IDs in order: two buttons,
 * the image card, the preview image, the message and the title. All six must exist before a
 * binding is created; otherwise the first missing ID's resource name is reported in an exception.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

	public final class DialogDeleteImageBinding implements ViewBinding {
		@NonNull
		public final ConstraintLayout rootView;

		public DialogDeleteImageBinding(@NonNull ConstraintLayout rootView) {
			this.rootView = rootView;
		}

		@Override
		@NonNull
		public ConstraintLayout getRoot() {
			return rootView;
		}

		@NonNull
		public static DialogDeleteImageBinding inflate(@NonNull LayoutInflater inflater) {
			return inflate(inflater, null, false);
		}

		@NonNull
		public static DialogDeleteImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
				boolean attachToParent) {
			// With attach set to false the parent's layout parameters still apply to the root,
			// while the addView below decides whether it is actually attached.
			View root = inflater.inflate(LayoutIds.dialog_delete_image, parent, false);
			if (attachToParent) {
				parent.addView(root);
			}
			// Every required child must be present; otherwise the first missing ID is reported.
			int id;
			// The lookups stop at the first missing view. If the card is found but the preview
			// image is not, id holds ViewIds.ivPreview when the block is left, and the message
			// names that ID.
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

				// The card and the image inside the layout are required just like the text views,
				// even though none of them is passed to the constructor.
				id = ViewIds.cvImage;
				CardView cvImage = ViewBindings.findChildViewById(root, id);
				if (cvImage == null) {
					break missingId;
				}

				id = ViewIds.ivPreview;
				ImageView ivPreview = ViewBindings.findChildViewById(root, id);
				if (ivPreview == null) {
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

				// Only the root is stored; the six lookups above serve to confirm the layout's
				// structure.
				return new DialogDeleteImageBinding((ConstraintLayout) root);
			}
			String missingId = root.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
	}
