/*
 * Finds which CameraX extension modes the device offers by asking the ExtensionsManager about each
 * mode in supportedModes, first for the default back camera and then for the front camera. A mode
 * is kept as soon as either camera reports it, and a check that throws counts as not available
 * rather than ending the scan. The returned set keeps the order of supportedModes.
 */
package app.camera.extension;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

import androidx.camera.core.CameraSelector;
import androidx.camera.extensions.ExtensionMode;
import androidx.camera.extensions.ExtensionsManager;

import com.obrilix.doka.camerabase.consts.CameraExtensionMode;

import java.util.LinkedHashSet;
import java.util.List;

public final class ExtensionModeSupport {
  /**
   * Fixed order of modes to probe; NONE is left out, so it never appears in the result.
   */
  public static final List supportedModes = CollectionsKt.listOf(new CameraExtensionMode[]{CameraExtensionMode.AUTO, CameraExtensionMode.BOKEH, CameraExtensionMode.HDR, CameraExtensionMode.NIGHT, CameraExtensionMode.FACE_RETOUCH});

  // Collects the modes that are available on the back or the front camera.
  public static LinkedHashSet findSupportedModes(ExtensionsManager extensionsManager) {
    List selectors = CollectionsKt.listOf(new CameraSelector[]{CameraSelector.DEFAULT_BACK_CAMERA, CameraSelector.DEFAULT_FRONT_CAMERA});
    LinkedHashSet result = new LinkedHashSet();

    for (Object modeItem : supportedModes) {
      CameraExtensionMode mode = (CameraExtensionMode) modeItem;
      if (selectors.isEmpty()) {
        continue;
      }

      for (Object selectorItem : selectors) {
        CameraSelector selector = (CameraSelector) selectorItem;
        Object available;
        try {
          int extensionMode;
          switch (mode) {
            case NONE:
              extensionMode = ExtensionMode.NONE;
              break;
            case AUTO:
              extensionMode = ExtensionMode.AUTO;
              break;
            case BOKEH:
              extensionMode = ExtensionMode.BOKEH;
              break;
            case HDR:
              extensionMode = ExtensionMode.HDR;
              break;
            case NIGHT:
              extensionMode = ExtensionMode.NIGHT;
              break;
            case FACE_RETOUCH:
              extensionMode = ExtensionMode.FACE_RETOUCH;
              break;
            default:
              throw new NoWhenBranchMatchedException();
          }
          // The boolean answer is boxed so it can share the variable with a failure value.
          available = extensionsManager.isExtensionAvailable(selector, extensionMode);
        } catch (Throwable e) {
          // Errors from the check, and NoWhenBranchMatchedException for an unmapped mode, are wrapped
          // here instead of thrown.
          available = ResultKt.createFailure(e);
        }

        // a failed check counts as not available
        if (available instanceof Result.Failure) {
          available = Boolean.FALSE;
        }
        // Stopping at the first camera that has the mode skips the front camera when the back one
        // already supports it.
        if ((Boolean) available) {
          result.add(mode);
          break;
        }
      }
    }

    // Empty when no mode is available on either camera, including when every check failed.
    return result;
  }
}
