package com.obrilix.doka.camerasdk.camera2;

import android.media.ImageReader;

import com.obrilix.doka.camerabase.ICameraService;
import com.obrilix.doka.camerasdk.xiaomi.XiaomiCameraService;

/**
 * kind must match the concrete type of service, or the cast throws ClassCastException.
 */
public final class ImageReaderListener implements ImageReader.OnImageAvailableListener {
    @Override
    public final void onImageAvailable(final ImageReader reader) {
        switch(this.kind) {
            // Kind 0 handles Camera2Service frames, and every other value goes to the other
            // service class.
            case 0 :
                final Camera2Service camera2Service = (Camera2Service) this.service;
                Camera2Service.onFrameImageAvailable(camera2Service, reader);
                break;
            default :
                final XiaomiCameraService xiaomiCameraService = (XiaomiCameraService) this.service;
                XiaomiCameraService.onImageAvailable(xiaomiCameraService, reader);
                break;
        }
    }

    public final int kind;
    public final ICameraService service;

    public ImageReaderListener(final ICameraService service, final int kind) {
        this.kind = kind;
        this.service = service;
    }

}
