package app.camera.options;

import app.collections.CollectionFactory;

import app.res.DrawableResources;

import com.obrilix.doka.entity.CameraOptionItem;

import java.util.ArrayList;

public abstract class CameraOptions {
  /**
   * Four option items in this order: flash, touch shot, gradient, save raw. Each passes false,
   * false, 24 and null after its drawable.
   */
  public static final ArrayList options = CollectionFactory.arrayListOf(new CameraOptionItem[]{new CameraOptionItem("\u95ea\u5149\u706f", CameraOption.FLASH, DrawableResources.selector_camera_flash, false, false, 24, null), new CameraOptionItem("\u89e6\u5c4f\u62cd\u6444", CameraOption.TOUCH_SHOT, DrawableResources.selector_camera_touch_shot, false, false, 24, null), new CameraOptionItem("\u6c34\u5e73\u4eea", CameraOption.GRADIENT, DrawableResources.selector_camera_gradient, false, false, 24, null), new CameraOptionItem("\u4fdd\u5b58\u5e95\u7247", CameraOption.SAVE_RAW, DrawableResources.selector_camera_save_raw, false, false, 24, null)});
}
