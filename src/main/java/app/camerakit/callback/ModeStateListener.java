package app.camerakit.callback;

import com.huawei.camerakit.api.ModeStateCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class ModeStateListener {
    /**
     * Each call returns a new instance, and the listener is not stored in it.
     */
    public static ModeStateCallbackImpl obtain(ModeStateListener listener) {
        return new ModeStateCallbackImpl();
    }

    /**
     * Gives one callback per listener, in the same order. An empty list gives an empty list, and a
     * null list throws NullPointerException.
     */
    public static List<ModeStateCallback> obtain(List<ModeStateListener> listeners) {
        List<ModeStateCallback> callbacks = new ArrayList<>();
        for (ModeStateListener listener : listeners) {
            callbacks.add(obtain(listener));
        }
        return callbacks;
    }

    public void onCreated(CaptureSession captureSession) {
    }

    public void onConfigured(CaptureSession captureSession) {
    }

    public void onConfigureFailed(CaptureSession captureSession, int errorCode) {
    }

    public void onFatalError(CaptureSession captureSession, int errorCode) {
    }

    public void onCreateFailed(String reason, int code, int step) {
    }

    public void onReleased(CaptureSession captureSession) {
    }
}
