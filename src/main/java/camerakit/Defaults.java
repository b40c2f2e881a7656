package camerakit;

import android.content.Context;
import android.os.Handler;

import app.camerakit.callback.ModeStateListener;

import com.huawei.camerakit.api.ModeStateCallback;
import com.obrilix.doka.library.util.LogUtil;

/**
 * Glue between HuaweiCameraService and the vendor camera kit. The kit ships only with the vendor
 * SDK, so it is looked up at run time: where it is absent, or refuses the device, getInstance
 * returns null and the service reports itself unavailable.
 */
public final class Defaults {
    private static final String KIT_CLASS = "com.huawei.camerakit.api.CameraKit";
    private static final String MODE_TYPE_CLASS = "com.huawei.camerakit.api.Mode$Type";

    private static Defaults instance;
    private final Object kit;

    private Defaults(Object kit) {
        this.kit = kit;
    }

    public static synchronized Defaults getInstance(Context context) {
        if (instance == null) {
            try {
                Object kit = Class.forName(KIT_CLASS).getMethod("getInstance", Context.class).invoke(null, context);
                if (kit != null) {
                    instance = new Defaults(kit);
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                LogUtil.MLog.INSTANCE.d("Defaults", "camera kit not available: " + e);
            }
        }
        return instance;
    }

    /**
     * The kit's camera ids, or null before getInstance has found the kit or when it fails.
     */
    public static String[] getCameraIds() {
        Defaults defaults = instance;
        if (defaults == null) {
            return null;
        }
        try {
            return (String[]) defaults.kit.getClass().getMethod("getCameraIdList").invoke(defaults.kit);
        } catch (ReflectiveOperationException e) {
            LogUtil.MLog.INSTANCE.e("Defaults", "getCameraIdList failed: " + e);
            return null;
        }
    }

    /**
     * Opens the normal photo mode on cameraId; the kit reports its states to listener on handler.
     */
    public static void createMode(String cameraId, ModeStateListener listener, Handler handler) {
        Defaults defaults = instance;
        if (defaults == null) {
            return;
        }
        try {
            int normalMode = Class.forName(MODE_TYPE_CLASS).getField("NORMAL_MODE").getInt(null);
            defaults.kit.getClass()
                    .getMethod("createMode", String.class, int.class, ModeStateCallback.class, Handler.class)
                    .invoke(defaults.kit, cameraId, normalMode, ModeStateListener.obtain(listener), handler);
        } catch (ReflectiveOperationException e) {
            LogUtil.MLog.INSTANCE.e("Defaults", "createMode failed: " + e);
        }
    }
}
