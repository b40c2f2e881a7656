/*
 * Base class with no-op hooks for finished, raw and thumbnail photo data, which subclasses
 * override as needed. Its obtain method returns a new ActionDataCallbackImpl on every call.
 */
package app.camerakit.callback;

import android.hardware.camera2.DngCreator;
import android.media.Image;
import android.util.Size;

import com.huawei.camerakit.api.Mode;

public abstract class PhotoDataCallback {
    public static ActionDataCallbackImpl obtain(Mode mode, PhotoDataCallback photoDataCallback) {
        return new ActionDataCallbackImpl();
    }

    public void onImageAvailable(Mode mode, int type, Image image) {
    }

    public void onRawImageAvailable(Mode mode, int type, Image image, DngCreator dngCreator) {
    }

    public void onThumbnailAvailable(Mode mode, int type, Size size, byte[] data) {
    }
}
