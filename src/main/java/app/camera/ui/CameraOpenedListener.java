package app.camera.ui;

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
        fragment.handleCameraOpened();
    }
}
