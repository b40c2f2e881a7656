// Stand-in for Mode of Huawei CameraKit (com.huawei.multimedia:camerakit), a device SDK served only
// from Huawei's own repository: the capture mode the app is handed and releases. No mode is ever
// created here, since the CameraKit stand-in reports the kit unavailable.
package com.huawei.camerakit.api;

public interface Mode {
    /** Releases the mode and the camera it holds. */
    void release();

    interface Type {
        int NORMAL_MODE = 1;
    }
}
