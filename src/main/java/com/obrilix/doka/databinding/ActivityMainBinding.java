/*
 * Inflates the main screen layout, whose root is a CoordinatorLayout. It requires four ids and
 * exposes the fragment container, the TabBarView and a toolkit text view. The three-argument
 * inflate inflates detached and attaches to a parent only on request. It then checks each id in a
 * fixed order and either builds the binding or throws, naming the first missing id. The
 * one-argument inflate and getRoot route into that path and back out of the instance.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrilix.doka.view.TabBarView;

import eightbitlab.com.blurview.BlurTarget;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout root;

  /**
   * Holds the FragmentContainerView with id mainNavHostFragment.
   */
  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final TabBarView tabBar;

  /**
   * Holds the view with id tvToolkit.
   */
  @NonNull
  public final AppCompatTextView toolkitText;

  public ActivityMainBinding(@NonNull CoordinatorLayout root,
      @NonNull FragmentContainerView navHostFragment, @NonNull TabBarView tabBar,
      @NonNull AppCompatTextView toolkitText) {
    this.root = root;
    this.navHostFragment = navHostFragment;
    this.tabBar = tabBar;
    this.toolkitText = toolkitText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root comes back detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View rootView = inflater.inflate(LayoutIds.activity_main, parent, false);
    // parent must be non-null when this is true, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The BlurTarget must exist for inflate to succeed but is not kept in a field. A caller
      // needing it must find it again from root.
      id = ViewIds.blurTarget;
      BlurTarget blurTarget = ViewBindings.findChildViewById(rootView, id);
      if (blurTarget == null) {
        break missingId;
      }

      id = ViewIds.mainNavHostFragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = ViewIds.tabBar;
      TabBarView tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = ViewIds.tvToolkit;
      AppCompatTextView toolkitText = ViewBindings.findChildViewById(rootView, id);
      if (toolkitText == null) {
        break missingId;
      }

      // The layout's root element must be a CoordinatorLayout, or this cast throws after all four
      // lookups have passed.
      return new ActivityMainBinding((CoordinatorLayout) rootView, navHostFragment, tabBar,
          toolkitText);
    }
    // id holds the id of the failed lookup, and getResourceName turns it into a readable name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
