/*
 * Inflates the indicator seekbar layout, a LinearLayout holding a progress TextView and a SeekBar,
 * and binds only the root. inflate checks the progress text before the seekbar and fails with a
 * NullPointerException naming whichever of the two is not found first.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ViewIndicatorSeekbarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ViewIndicatorSeekbarBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIndicatorSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIndicatorSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root matching layout params without attaching; attachment, if asked
    // for, is the addView below and needs a non-null parent.
    View rootView = inflater.inflate(LayoutIds.view_indicator_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = ViewIds.isb_progress;
      TextView isbProgress = ViewBindings.findChildViewById(rootView, id);
      if (isbProgress == null) {
        break missingId;
      }

      id = ViewIds.isb_seekbar;
      SeekBar isbSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (isbSeekbar == null) {
        break missingId;
      }

      // The layout's top element must be a LinearLayout for this cast to succeed.
      return new ViewIndicatorSeekbarBinding((LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
