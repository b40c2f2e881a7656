// Stand-in for CameraKit of Huawei CameraKit (com.huawei.multimedia:camerakit), a device SDK served
// only from Huawei's own repository: the kit is not on this device, so getInstance answers null and
// the app reports the Huawei camera unavailable.
package com.huawei.camerakit.api;

import android.content.Context;
import android.os.Handler;

public final class CameraKit {
    private CameraKit() {
    }

    public static CameraKit getInstance(Context context) {
        // Null on every device here; the real getInstance gives an instance where the kit is
        // present.
        return null;
    }

    public String[] getCameraIdList() {
        throw new UnsupportedOperationException("camera kit not available");
    }

    public void createMode(String cameraId, int modeType, ModeStateCallback callback, Handler handler) {
        throw new UnsupportedOperationException("camera kit not available");
    }
}
