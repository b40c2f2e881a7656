package app.camerakit.callback;

import com.huawei.camerakit.api.VersionInfoInterface;

public final class VersionChecker {
    public final VersionInfoInterface versionInfo;

    public VersionChecker(VersionInfoInterface versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * Needs a non-null versionInfo, because only the device check guards against null.
     */
    public final void queryApiLevel() {
        versionInfo.getApiLevel();
    }

    /**
     * Short-circuits: when the device check fails, the version check is never called.
     */
    public final boolean isCompatible() {
        return isDeviceCompatible() && isVersionCompatible();
    }

    public final boolean isDeviceCompatible() {
        if (versionInfo == null) return false;
        return versionInfo.isDeviceCompatible();
    }

    /**
     * Needs a non-null versionInfo, otherwise this throws NullPointerException.
     */
    public final boolean isVersionCompatible() {
        return versionInfo.isVersionCompatible("1.1.5", 10105000);
    }
}
