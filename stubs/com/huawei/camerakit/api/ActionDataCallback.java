// Stand-in for ActionDataCallback of Huawei CameraKit (com.huawei.multimedia:camerakit), a device
// SDK served only from Huawei's own repository: the base class the app's callback extends.
package com.huawei.camerakit.api;

public abstract class ActionDataCallback {
    public ActionDataCallback() {
    }
}
