// Stand-in for VersionInfoInterface of Huawei CameraKit (com.huawei.multimedia:camerakit), a device
// SDK served only from Huawei's own repository: the version queries the app makes.
package com.huawei.camerakit.api;

public interface VersionInfoInterface {
    int getApiLevel();

    boolean isDeviceCompatible();

    boolean isVersionCompatible(String version, int versionCode);
}
