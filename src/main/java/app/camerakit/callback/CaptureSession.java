package app.camerakit.callback;

/**
 * A capture mode of the vendor camera kit, opened through camerakit.Defaults.createMode and handed
 * to ModeStateListener and PhotoDataCallback. The app passes it on and releases it when the camera
 * closes.
 */
public interface CaptureSession {
    /** Releases the mode and the camera it holds. */
    void release();
}
