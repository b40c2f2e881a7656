// Stand-in for MiCamera of the Xiaomi camera SDK (com.xiaomi.camera.sdk), a vendor .aar with no
// Maven coordinates that works only on Xiaomi's camera HAL. On this host the SDK is never
// available: it reports so, offers no modes, cameras or algorithms, and refuses to open a camera,
// so the app falls back to its Camera2 service.
package com.xiaomi.camera.sdk;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.Executor;

public class MiCamera {
    private static final String NOT_AVAILABLE = "Xiaomi camera SDK not available on this device";

    public MiCamera(Context context) {
    }

    public boolean isSdkEnable() {
        return false;
    }

    /** Null: no vendor mode is offered. */
    public List<?> getSupportedModeList() {
        return null;
    }

    /** Null: no vendor camera of any type (main, front, ultra-wide, tele, SAT). */
    public String getCameraIdByType(int type) {
        return null;
    }

    public boolean isAlgoSupported(int mode, String cameraId, int algo) {
        return false;
    }

    public List<Size> getPreviewSize(int mode, String cameraId) {
        return null;
    }

    public List<Size> getContinuousYUVSize(int mode, String cameraId) {
        return null;
    }

    public List<Size> getCaptureSize(int mode, String cameraId) {
        return null;
    }

    public void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler)
            throws CameraAccessException {
        throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED, NOT_AVAILABLE);
    }

    public void createCaptureSession(int mode, CameraDevice device, int operatingMode, int sessionType,
            List<Surface> surfaces, Executor executor, CameraCaptureSession.StateCallback callback)
            throws CameraAccessException {
        throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED, NOT_AVAILABLE);
    }

    /** No vendor request keys exist without the SDK, so the builder is left as it is. */
    public void applyCommonParam(CaptureRequest.Builder builder) {
    }

    /** No vendor request keys exist without the SDK, so the builder is left as it is. */
    public void applyMFNR(CaptureRequest.Builder builder, boolean enable) {
    }

    /** No vendor request keys exist without the SDK, so the builder is left as it is. */
    public void applyHDR(CaptureRequest.Builder builder, boolean enable) {
    }

    /** Null: no vendor SAT zoom range, so the caller reads the standard keys. */
    public Range<Float> getSATZoomRange(CameraCharacteristics characteristics) {
        return null;
    }
}
