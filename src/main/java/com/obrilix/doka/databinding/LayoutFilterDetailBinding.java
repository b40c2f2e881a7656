/*
 * Inflates the filter detail layout and binds its views to final fields so callers can reach them
 * without further lookups. The one-argument inflate delegates with no parent. The three-argument
 * form inflates, optionally attaches, then looks up each required id in a fixed order. The
 * constructor runs only when every lookup succeeds; the first id that cannot be found aborts with
 * a NullPointerException naming that resource.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrilix.doka.widget.FlowLayout;
import com.obrilix.doka.widget.GradientTextView;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class LayoutFilterDetailBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout and the value getRoot returns; every other field is a
   * descendant found during inflate.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dragHandle;

  @NonNull
  public final FlowLayout flowNegativeTags;

  @NonNull
  public final FlowLayout flowTags;

  @NonNull
  public final ImageView ivFilmIcon;

  @NonNull
  public final ImageView ivProIcon;

  @NonNull
  public final ImageView ivSample1;

  @NonNull
  public final ImageView ivSample2;

  @NonNull
  public final LinearLayout llProContainer;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View verticalLine;

  /**
   * Stores the views as given without checking them; inflate is the path that guarantees they all
   * come from one inflated tree and are non-null.
   */
  public LayoutFilterDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dragHandle, @NonNull FlowLayout flowNegativeTags,
      @NonNull FlowLayout flowTags, @NonNull ImageView ivFilmIcon, @NonNull ImageView ivProIcon,
      @NonNull ImageView ivSample1, @NonNull ImageView ivSample2,
      @NonNull LinearLayout llProContainer, @NonNull TextView tvDesc, @NonNull TextView tvTitle,
      @NonNull View verticalLine) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.flowNegativeTags = flowNegativeTags;
    this.flowTags = flowTags;
    this.ivFilmIcon = ivFilmIcon;
    this.ivProIcon = ivProIcon;
    this.ivSample1 = ivSample1;
    this.ivSample2 = ivSample2;
    this.llProContainer = llProContainer;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
    this.verticalLine = verticalLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilterDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container, and attaching is off, so the
    // caller must add the root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params suited to the parent
    // while still returning the layout's own root.
    View rootView = inflater.inflate(LayoutIds.layout_filter_detail, parent, false);
    // A true attachToParent requires a non-null parent; the root is added before any id is
    // checked, so a later failure leaves it attached.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Holds the id being looked up so the failure path after the block can name it; each lookup
    // overwrites it before searching.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the exception; when
    // several ids are absent, only the first in this order is reported.
    missingId: {
      id = ViewIds.btn_trial;
      // findChildViewById searches the root's children and their subtrees for the id and returns
      // null when none matches.
      AppCompatTextView btnTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnTrial == null) {
        break missingId;
      }

      id = ViewIds.cl_pro_card;
      ConstraintLayout clProCard = ViewBindings.findChildViewById(rootView, id);
      if (clProCard == null) {
        break missingId;
      }

      id = ViewIds.drag_handle;
      ConstraintLayout dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = ViewIds.flow_negative_tags;
      FlowLayout flowNegativeTags = ViewBindings.findChildViewById(rootView, id);
      if (flowNegativeTags == null) {
        break missingId;
      }

      id = ViewIds.flow_tags;
      FlowLayout flowTags = ViewBindings.findChildViewById(rootView, id);
      if (flowTags == null) {
        break missingId;
      }

      id = ViewIds.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = ViewIds.iv_film_icon;
      ImageView ivFilmIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFilmIcon == null) {
        break missingId;
      }

      id = ViewIds.iv_pro_icon;
      ImageView ivProIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProIcon == null) {
        break missingId;
      }

      id = ViewIds.iv_sample1;
      ImageView ivSample1 = ViewBindings.findChildViewById(rootView, id);
      if (ivSample1 == null) {
        break missingId;
      }

      id = ViewIds.iv_sample2;
      ImageView ivSample2 = ViewBindings.findChildViewById(rootView, id);
      if (ivSample2 == null) {
        break missingId;
      }

      id = ViewIds.ll_pro_container;
      LinearLayout llProContainer = ViewBindings.findChildViewById(rootView, id);
      if (llProContainer == null) {
        break missingId;
      }

      id = ViewIds.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = ViewIds.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = ViewIds.tv_pro_subtitle;
      TextView tvProSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProSubtitle == null) {
        break missingId;
      }

      id = ViewIds.tv_pro_title;
      GradientTextView tvProTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProTitle == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ViewIds.vertical_line;
      View verticalLine = ViewBindings.findChildViewById(rootView, id);
      if (verticalLine == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top-level element must be one or
      // this throws ClassCastException.
      return new LayoutFilterDetailBinding((ConstraintLayout) rootView, dragHandle,
          flowNegativeTags, flowTags, ivFilmIcon, ivProIcon, ivSample1, ivSample2, llProContainer,
          tvDesc, tvTitle, verticalLine);
    }
    // Reached only by a break, so id is the lookup that failed; getResourceName turns it into a
    // package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
