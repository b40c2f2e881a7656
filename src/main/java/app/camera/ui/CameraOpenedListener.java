package app.camera.ui;

import android.os.Handler;
import android.os.Looper;

import com.obrilix.doka.camerabase.ICameraService;

/**
 * Forwards the camera-opened callback to the fragment given at construction.
 */
public final class CameraOpenedListener implements ICameraService.OnCameraOpenedListener {
    public final CameraFragment fragment;

    public CameraOpenedListener(final CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCameraOpened() {
        // Services may report from their camera thread; the capabilities are read on the main thread.
        new Handler(Looper.getMainLooper()).post(fragment::refreshCameraCapabilities);
    }
}
