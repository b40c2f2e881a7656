/*
 * Gives subclasses no-op mode lifecycle hooks to override only where needed, and turns listeners
 * into ModeStateCallbackImpl objects. Each obtain call returns a fresh instance, so two calls with
 * the same listener never share a callback.
 */
package app.camerakit.callback;

import com.huawei.camerakit.api.Mode;
import com.huawei.camerakit.api.ModeStateCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class ModeStateListener {
    public static ModeStateCallbackImpl obtain(ModeStateListener listener) {
        return new ModeStateCallbackImpl();
    }

    /**
     * Maps listeners one to one in list order, so the result is the same size. An empty list gives
     * an empty list, and a null list throws NullPointerException at the loop.
     */
    public static List<ModeStateCallback> obtain(List<ModeStateListener> listeners) {
        List<ModeStateCallback> callbacks = new ArrayList<>();
        for (ModeStateListener listener : listeners) {
            callbacks.add(obtain(listener));
        }
        return callbacks;
    }

    public void onCreated(Mode mode) {
    }

    public void onConfigured(Mode mode) {
    }

    public void onConfigureFailed(Mode mode, int errorCode) {
    }

    public void onFatalError(Mode mode, int errorCode) {
    }

    public void onCreateFailed(String cameraId, int modeType, int errorCode) {
    }

    public void onReleased(Mode mode) {
    }
}
