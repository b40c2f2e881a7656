/*
 * Inflates the camera option bar, whose root is a CardView holding a RecyclerView of options, and
 * binds both. Unlike the other bindings here, it splits the work: inflate only inflates and
 * optionally attaches, then hands the view to bind. bind can also be called on a view that is
 * already inflated.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class LayoutCameraOptionBarBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  /**
   * Refers to the same CardView object as rootView, since bind casts the root once and passes it
   * for both.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final RecyclerView recyclerOptions;

  public LayoutCameraOptionBarBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull RecyclerView recyclerOptions) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.recyclerOptions = recyclerOptions;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraOptionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraOptionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layout_camera_option_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraOptionBarBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a CardView throws ClassCastException
    // before the recycler check.
    CardView cardView = (CardView) rootView;

    int id;
    missingId: {
      id = ViewIds.recyclerOptions;
      RecyclerView recyclerOptions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerOptions == null) {
        break missingId;
      }

      return new LayoutCameraOptionBarBinding((CardView) rootView, cardView, recyclerOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
