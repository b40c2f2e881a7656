package app.camerakit.callback;

import android.hardware.camera2.DngCreator;
import android.media.Image;
import android.util.Size;

/**
 * Default handlers do nothing, so a subclass overrides only the events it needs.
 */
public abstract class PhotoDataCallback {
    /**
     * Each call returns a new instance, and neither argument is stored in it.
     */
    public static ActionDataCallbackImpl obtain(CaptureSession captureSession, PhotoDataCallback photoDataCallback) {
        return new ActionDataCallbackImpl();
    }

    public void onImageAvailable(CaptureSession session, int type, Image image) {
    }

    public void onRawImageAvailable(CaptureSession session, int type, Image image, DngCreator dngCreator) {
    }

    public void onThumbnailAvailable(CaptureSession session, int type, Size size, byte[] data) {
    }
}
