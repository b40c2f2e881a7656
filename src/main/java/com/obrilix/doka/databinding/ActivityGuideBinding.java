/*
 * Inflates the guide screen layout, which holds a ViewPager2, a row of indicators, previous and
 * next controls and a back icon. It requires seven ids to be present before it builds the binding.
 * The three-argument inflate is the single path: it inflates detached, attaches only when asked
 * and looks up the ids in a fixed order. It then either constructs the binding or throws, naming
 * the first id that was not found. getRoot hands back the ConstraintLayout root.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivityGuideBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * The next and previous controls are TextViews with ids btnNext and btnPrev, so callers attach
   * click handling to TextView rather than Button.
   */
  @NonNull
  public final TextView nextButton;

  @NonNull
  public final TextView prevButton;

  /**
   * The view with id ivBack must be an AppCompatImageView or a subclass. Assigning the lookup
   * result to this type otherwise fails with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView backIcon;

  /**
   * Holds the view with id llIndicators. It is a LinearLayout, so a caller can add or update one
   * child per page here.
   */
  @NonNull
  public final LinearLayout indicators;

  @NonNull
  public final ViewPager2 viewPager;

  public ActivityGuideBinding(@NonNull ConstraintLayout root, @NonNull TextView nextButton,
      @NonNull TextView prevButton, @NonNull AppCompatImageView backIcon,
      @NonNull LinearLayout indicators, @NonNull ViewPager2 viewPager) {
    this.root = root;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.backIcon = backIcon;
    this.indicators = indicators;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View rootView = inflater.inflate(LayoutIds.activity_guide, parent, false);
    // When true, parent must be non-null because addView is called on it directly.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds.btnNext;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = ViewIds.btnPrev;
      TextView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      // flBottom and tvTitle are presence checks only. Their absence makes inflate throw even
      // though no field holds them.
      id = ViewIds.flBottom;
      FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
      if (flBottom == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = ViewIds.llIndicators;
      LinearLayout indicators = ViewBindings.findChildViewById(rootView, id);
      if (indicators == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ViewIds.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a ConstraintLayout. It runs only once all
      // seven lookups have found a view.
      return new ActivityGuideBinding((ConstraintLayout) rootView, nextButton, prevButton, backIcon,
          indicators, viewPager);
    }
    // id is the last id assigned, which is the one whose lookup returned null. For example, a
    // layout missing both flBottom and viewPager reports only flBottom, because it is checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
