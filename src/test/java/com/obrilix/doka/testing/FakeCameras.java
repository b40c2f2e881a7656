package com.obrilix.doka.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.extension.IAdvancedExtenderImpl;
import android.hardware.camera2.extension.ICameraExtensionsProxyService;
import android.hardware.camera2.extension.IImageCaptureExtenderImpl;
import android.hardware.camera2.extension.IInitializeSessionCallback;
import android.hardware.camera2.extension.IPreviewExtenderImpl;
import android.os.IBinder;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The host's camera device under Robolectric: a back and a front camera registered with
 * ShadowCameraManager, carrying the characteristics Camera2Service reads (facing, sensor
 * orientation, zoom and exposure ranges, OIS, active array, flash and the stream sizes).
 */
public final class FakeCameras {
    public static final String BACK_ID = "0";
    public static final String FRONT_ID = "1";

    public static final Range<Float> BACK_ZOOM = new Range<>(0.6f, 10f);
    public static final Range<Float> FRONT_ZOOM = new Range<>(1f, 4f);
    public static final Range<Integer> BACK_EXPOSURE = new Range<>(-12, 12);
    public static final Range<Integer> FRONT_EXPOSURE = new Range<>(-8, 8);

    /** Preview (SurfaceTexture) sizes of both cameras: 4:3, 16:9 and 1:1. */
    public static final Size[] PREVIEW_SIZES = {
            new Size(4000, 3000), new Size(1920, 1080), new Size(1440, 1080),
            new Size(1280, 720), new Size(1080, 1080), new Size(640, 480)};
    /** Still (JPEG) sizes of both cameras. */
    public static final Size[] JPEG_SIZES = {new Size(4000, 3000), new Size(3840, 2160), new Size(3000, 3000)};

    /** The internal (HAL) format the stream map stores JPEG outputs under. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    private FakeCameras() {
    }

    /**
     * Registers the back camera (id 0) and the front camera (id 1), and the system's camera
     * extensions service, which offers them no extension.
     */
    public static void register(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera(BACK_ID, characteristics(CameraCharacteristics.LENS_FACING_BACK, 90, BACK_ZOOM, BACK_EXPOSURE, true));
        shadowOf(manager).addCamera(FRONT_ID, characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270, FRONT_ZOOM, FRONT_EXPOSURE, false));
        Intent extensions = new Intent().setClassName("com.android.cameraextensions",
                "com.android.cameraextensions.CameraExtensionsProxyService");
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                extensions, extensions.getComponent(), new NoExtensions());
    }

    /** The camera extensions service of a device without vendor extensions: it takes no client. */
    private static final class NoExtensions extends ICameraExtensionsProxyService.Stub {
        @Override public boolean registerClient(IBinder token) { return false; }
        @Override public void unregisterClient(IBinder token) { }
        @Override public boolean advancedExtensionsSupported() { return false; }
        @Override public void initializeSession(IInitializeSessionCallback callback) { }
        @Override public void releaseSession() { }
        @Override public IPreviewExtenderImpl initializePreviewExtension(int type) { return null; }
        @Override public IImageCaptureExtenderImpl initializeImageExtension(int type) { return null; }
        @Override public IAdvancedExtenderImpl initializeAdvancedExtension(int type) { return null; }
    }

    public static CameraCharacteristics characteristics(int facing, int sensorOrientation, Range<Float> zoom,
                                                        Range<Integer> exposure, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, zoom);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, zoom.getUpper());
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, exposure);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION,
                new int[]{CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON});
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : PREVIEW_SIZES) {
            streams.addOutputSize(size);
            streams.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        for (Size size : JPEG_SIZES) {
            streams.addOutputSize(HAL_PIXEL_FORMAT_BLOB, size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        return characteristics;
    }
}
