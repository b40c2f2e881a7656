/*
 * Holds one static, mutable list of camera option items; since it is a single shared ArrayList,
 * any change made through it is seen by every reader.
 */
package app.camera.options;

import kotlin.collections.CollectionsKt;

import app.res.DrawableResources;

import com.obrilix.doka.entity.CameraOptionItem;

import java.util.ArrayList;

/**
 * Abstract and holding only static state, so it is used through the class, not through an
 * instance.
 */
public abstract class CameraOptions {
  /**
   * Four option items in this order: flash, touch shot, gradient, save raw; each starts enabled
   * and unselected.
   */
  public static final ArrayList<CameraOptionItem> options = CollectionsKt.arrayListOf(new CameraOptionItem[]{new CameraOptionItem("\u95ea\u5149\u706f", CameraOption.FLASH, DrawableResources.selector_camera_flash, true, false), new CameraOptionItem("\u89e6\u5c4f\u62cd\u6444", CameraOption.TOUCH_SHOT, DrawableResources.selector_camera_touch_shot, true, false), new CameraOptionItem("\u6c34\u5e73\u4eea", CameraOption.GRADIENT, DrawableResources.selector_camera_gradient, true, false), new CameraOptionItem("\u4fdd\u5b58\u5e95\u7247", CameraOption.SAVE_RAW, DrawableResources.selector_camera_save_raw, true, false)});
}
