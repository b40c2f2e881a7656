/*
 * Wraps the inflated camera screen layout and exposes its required child views as final, non-null
 * fields. Callers get an instance from either inflate method. Each one inflates the layout,
 * optionally adds it to a parent, then hands the root to bind. bind searches for every id in a
 * fixed order and either builds the binding or throws, naming the first id it could not find. An
 * instance holds nothing but view references fixed at construction, and the option bar area is
 * exposed as its own nested binding rather than as a raw view.
 */
package com.obrilix.doka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.obrilix.doka.view.CameraGLSurfaceView;
import com.obrilix.doka.view.CameraLevelGaugeView;
import com.obrilix.doka.view.CameraMappingView;
import com.obrilix.doka.view.CameraMaskView;
import com.obrilix.doka.view.GradientBorderView;
import com.obrilix.doka.view.LevelOverlayView;
import com.obrilix.doka.view.NineGridView;
import com.obrilix.doka.view.VerticalSeekBar;
import com.obrilix.doka.view.ZoomDialView;

import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * getRoot returns the top ConstraintLayout. Every field is final, so a binding keeps pointing at
 * the single view tree it was built from, and a fresh tree needs a new inflate.
 */
public final class FragmentCameraBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts the inflated root to ConstraintLayout, so a layout whose
   * root element is another class fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CameraLevelGaugeView cameraLevelGaugeView;

  @NonNull
  public final ConstraintLayout cameraOptionFixed;

  /**
   * Holds the nested binding built from the view found under the cameraOptionFloat id, not that
   * view itself.
   */
  @NonNull
  public final LayoutCameraOptionBarBinding cameraOptionFloat;

  @NonNull
  public final ConstraintLayout clGLSurfaceView;

  @NonNull
  public final View focusPoint;

  @NonNull
  public final CameraGLSurfaceView glSurfaceView;

  @NonNull
  public final AppCompatImageView ivAiScanState;

  @NonNull
  public final AppCompatImageView ivCapture;

  @NonNull
  public final AppCompatImageView ivFilter;

  @NonNull
  public final AppCompatImageView ivLensFacing;

  @NonNull
  public final AppCompatImageView ivNineGrid;

  @NonNull
  public final AppCompatImageView ivRatio;

  @NonNull
  public final AppCompatImageView ivSetting;

  @NonNull
  public final LinearLayout llAiScanAction;

  @NonNull
  public final LinearLayout llAiScanCancel;

  @NonNull
  public final LinearLayout llAiScanToggle;

  @NonNull
  public final CameraMaskView maskView;

  @NonNull
  public final NineGridView nineGridView;

  @NonNull
  public final CameraMappingView overlay;

  @NonNull
  public final GradientBorderView previewGlowBorder;

  @NonNull
  public final RadioGroup rgZoomRatio;

  /**
   * Refers to the same object as rootView, because bind passes the one cast root for both
   * constructor arguments.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LottieAnimationView scanAnimationView;

  @NonNull
  public final VerticalSeekBar seekbarExposure;

  @NonNull
  public final TextView tvAiFilterTip;

  @NonNull
  public final TextView tvAiScanHud;

  @NonNull
  public final ZoomDialView zoomDialView;

  /**
   * Stores its arguments unchanged. bind passes them by position, and many neighbouring parameters
   * share a type (seven AppCompatImageView, three LinearLayout), so reordering either list still
   * compiles but wires fields to the wrong views.
   */
  public FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraLevelGaugeView cameraLevelGaugeView,
      @NonNull ConstraintLayout cameraOptionFixed,
      @NonNull LayoutCameraOptionBarBinding cameraOptionFloat,
      @NonNull ConstraintLayout clGLSurfaceView, @NonNull View focusPoint,
      @NonNull CameraGLSurfaceView glSurfaceView, @NonNull AppCompatImageView ivAiScanState,
      @NonNull AppCompatImageView ivCapture, @NonNull AppCompatImageView ivFilter,
      @NonNull AppCompatImageView ivLensFacing, @NonNull AppCompatImageView ivNineGrid,
      @NonNull AppCompatImageView ivRatio, @NonNull AppCompatImageView ivSetting,
      @NonNull LinearLayout llAiScanAction, @NonNull LinearLayout llAiScanCancel,
      @NonNull LinearLayout llAiScanToggle, @NonNull CameraMaskView maskView,
      @NonNull NineGridView nineGridView, @NonNull CameraMappingView overlay,
      @NonNull GradientBorderView previewGlowBorder, @NonNull RadioGroup rgZoomRatio,
      @NonNull ConstraintLayout root, @NonNull LottieAnimationView scanAnimationView,
      @NonNull VerticalSeekBar seekbarExposure, @NonNull TextView tvAiFilterTip,
      @NonNull TextView tvAiScanHud, @NonNull ZoomDialView zoomDialView) {
    this.rootView = rootView;
    this.cameraLevelGaugeView = cameraLevelGaugeView;
    this.cameraOptionFixed = cameraOptionFixed;
    this.cameraOptionFloat = cameraOptionFloat;
    this.clGLSurfaceView = clGLSurfaceView;
    this.focusPoint = focusPoint;
    this.glSurfaceView = glSurfaceView;
    this.ivAiScanState = ivAiScanState;
    this.ivCapture = ivCapture;
    this.ivFilter = ivFilter;
    this.ivLensFacing = ivLensFacing;
    this.ivNineGrid = ivNineGrid;
    this.ivRatio = ivRatio;
    this.ivSetting = ivSetting;
    this.llAiScanAction = llAiScanAction;
    this.llAiScanCancel = llAiScanCancel;
    this.llAiScanToggle = llAiScanToggle;
    this.maskView = maskView;
    this.nineGridView = nineGridView;
    this.overlay = overlay;
    this.previewGlowBorder = previewGlowBorder;
    this.rgZoomRatio = rgZoomRatio;
    this.root = root;
    this.scanAnimationView = scanAnimationView;
    this.seekbarExposure = seekbarExposure;
    this.tvAiFilterTip = tvAiFilterTip;
    this.tvAiScanHud = tvAiScanHud;
    this.zoomDialView = zoomDialView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The layout root's own layout_ attributes are then
   * not turned into layout parameters, and the caller must add the view to a hierarchy itself.
   */
  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attachToRoot false even when a parent is given. The parent then only supplies layout
    // parameters, and the returned view is the layout root rather than the parent, which is what
    // bind must cast and search.
    View root = inflater.inflate(LayoutIds.fragment_camera, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. The root joins the parent before bind runs, so a missing view throws after the
    // view is already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  private static FragmentCameraBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing leaves the block and its id is reported.
    int id;
    // The labelled block replaces a chain of nested checks. Any break skips the return below and
    // falls through to the throw, with id still holding the id that failed.
    missingId: {
      // cameraFunction is checked for presence but not passed to the constructor. The same holds
      // for cfg1, cfg2, cof1, cof2, ivAiScanToggleIcon, levelView and tvAiScanToggleText below.
      // The layout must still contain each of them or bind throws.
      id = ViewIds.cameraFunction;
      // findChildViewById returns a generic type, so a view of an unrelated class under this id
      // throws ClassCastException at the assignment rather than taking the break.
      ConstraintLayout cameraFunction = ViewBindings.findChildViewById(rootView, id);
      if (cameraFunction == null) {
        break missingId;
      }

      id = ViewIds.cameraLevelGaugeView;
      CameraLevelGaugeView cameraLevelGaugeView = ViewBindings.findChildViewById(rootView, id);
      if (cameraLevelGaugeView == null) {
        break missingId;
      }

      id = ViewIds.cameraOptionFixed;
      ConstraintLayout cameraOptionFixed = ViewBindings.findChildViewById(rootView, id);
      if (cameraOptionFixed == null) {
        break missingId;
      }

      id = ViewIds.cameraOptionFloat;
      View cameraOptionFloat = ViewBindings.findChildViewById(rootView, id);
      if (cameraOptionFloat == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so the nested bind happens even when a later id in this
      // block is missing and the whole call then throws.
      LayoutCameraOptionBarBinding binding_cameraOptionFloat =
          LayoutCameraOptionBarBinding.bind(cameraOptionFloat);

      id = ViewIds.cfg1;
      Guideline cfg1 = ViewBindings.findChildViewById(rootView, id);
      if (cfg1 == null) {
        break missingId;
      }

      id = ViewIds.cfg2;
      Guideline cfg2 = ViewBindings.findChildViewById(rootView, id);
      if (cfg2 == null) {
        break missingId;
      }

      id = ViewIds.clGLSurfaceView;
      ConstraintLayout clGLSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (clGLSurfaceView == null) {
        break missingId;
      }

      id = ViewIds.cof1;
      Guideline cof1 = ViewBindings.findChildViewById(rootView, id);
      if (cof1 == null) {
        break missingId;
      }

      id = ViewIds.cof2;
      Guideline cof2 = ViewBindings.findChildViewById(rootView, id);
      if (cof2 == null) {
        break missingId;
      }

      id = ViewIds.focusPoint;
      View focusPoint = ViewBindings.findChildViewById(rootView, id);
      if (focusPoint == null) {
        break missingId;
      }

      id = ViewIds.glSurfaceView;
      CameraGLSurfaceView glSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (glSurfaceView == null) {
        break missingId;
      }

      id = ViewIds.ivAiScanState;
      AppCompatImageView ivAiScanState = ViewBindings.findChildViewById(rootView, id);
      if (ivAiScanState == null) {
        break missingId;
      }

      id = ViewIds.ivAiScanToggleIcon;
      AppCompatImageView ivAiScanToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAiScanToggleIcon == null) {
        break missingId;
      }

      id = ViewIds.ivCapture;
      AppCompatImageView ivCapture = ViewBindings.findChildViewById(rootView, id);
      if (ivCapture == null) {
        break missingId;
      }

      id = ViewIds.ivFilter;
      AppCompatImageView ivFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivFilter == null) {
        break missingId;
      }

      id = ViewIds.ivLensFacing;
      AppCompatImageView ivLensFacing = ViewBindings.findChildViewById(rootView, id);
      if (ivLensFacing == null) {
        break missingId;
      }

      id = ViewIds.ivNineGrid;
      AppCompatImageView ivNineGrid = ViewBindings.findChildViewById(rootView, id);
      if (ivNineGrid == null) {
        break missingId;
      }

      id = ViewIds.ivRatio;
      AppCompatImageView ivRatio = ViewBindings.findChildViewById(rootView, id);
      if (ivRatio == null) {
        break missingId;
      }

      id = ViewIds.ivSetting;
      AppCompatImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = ViewIds.levelView;
      LevelOverlayView levelView = ViewBindings.findChildViewById(rootView, id);
      if (levelView == null) {
        break missingId;
      }

      id = ViewIds.llAiScanAction;
      LinearLayout llAiScanAction = ViewBindings.findChildViewById(rootView, id);
      if (llAiScanAction == null) {
        break missingId;
      }

      id = ViewIds.llAiScanCancel;
      LinearLayout llAiScanCancel = ViewBindings.findChildViewById(rootView, id);
      if (llAiScanCancel == null) {
        break missingId;
      }

      id = ViewIds.llAiScanToggle;
      LinearLayout llAiScanToggle = ViewBindings.findChildViewById(rootView, id);
      if (llAiScanToggle == null) {
        break missingId;
      }

      id = ViewIds.maskView;
      CameraMaskView maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      id = ViewIds.nineGridView;
      NineGridView nineGridView = ViewBindings.findChildViewById(rootView, id);
      if (nineGridView == null) {
        break missingId;
      }

      id = ViewIds.overlay;
      CameraMappingView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = ViewIds.previewGlowBorder;
      GradientBorderView previewGlowBorder = ViewBindings.findChildViewById(rootView, id);
      if (previewGlowBorder == null) {
        break missingId;
      }

      id = ViewIds.rgZoomRatio;
      RadioGroup rgZoomRatio = ViewBindings.findChildViewById(rootView, id);
      if (rgZoomRatio == null) {
        break missingId;
      }

      // The root is not searched for, because findChildViewById looks only below rootView. root
      // comes from casting rootView itself, the same cast the return repeats.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = ViewIds.scanAnimationView;
      LottieAnimationView scanAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (scanAnimationView == null) {
        break missingId;
      }

      id = ViewIds.seekbarExposure;
      VerticalSeekBar seekbarExposure = ViewBindings.findChildViewById(rootView, id);
      if (seekbarExposure == null) {
        break missingId;
      }

      // The ids tv_ai_filter_tip and tv_ai_scan_hud are snake_case in the layout but fill
      // camelCase fields, so searching the layout for the field name will not find them.
      id = ViewIds.tv_ai_filter_tip;
      TextView tvAiFilterTip = ViewBindings.findChildViewById(rootView, id);
      if (tvAiFilterTip == null) {
        break missingId;
      }

      id = ViewIds.tv_ai_scan_hud;
      TextView tvAiScanHud = ViewBindings.findChildViewById(rootView, id);
      if (tvAiScanHud == null) {
        break missingId;
      }

      id = ViewIds.tvAiScanToggleText;
      TextView tvAiScanToggleText = ViewBindings.findChildViewById(rootView, id);
      if (tvAiScanToggleText == null) {
        break missingId;
      }

      id = ViewIds.zoomDialView;
      ZoomDialView zoomDialView = ViewBindings.findChildViewById(rootView, id);
      if (zoomDialView == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. The cast cannot fail here, because the
      // identical cast already ran to produce root.
      return new FragmentCameraBinding((ConstraintLayout) rootView,
          cameraLevelGaugeView, cameraOptionFixed, binding_cameraOptionFloat, clGLSurfaceView,
          focusPoint, glSurfaceView, ivAiScanState, ivCapture, ivFilter, ivLensFacing, ivNineGrid,
          ivRatio, ivSetting, llAiScanAction, llAiScanCancel, llAiScanToggle, maskView, nineGridView,
          overlay, previewGlowBorder, rgZoomRatio, root, scanAnimationView, seekbarExposure,
          tvAiFilterTip, tvAiScanHud, zoomDialView);
    }
    // Reached only through a break. getResourceName returns the package:id/name form, so a layout
    // lacking ivFilter gives a message ending in id/ivFilter, and no id later in the order was
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
