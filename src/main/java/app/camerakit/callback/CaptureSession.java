package app.camerakit.callback;

/**
 * A capture mode of the vendor camera kit, opened through camerakit.Defaults.createMode and handed
 * to ModeStateListener and PhotoDataCallback. The app only passes it on.
 */
public interface CaptureSession {
}
