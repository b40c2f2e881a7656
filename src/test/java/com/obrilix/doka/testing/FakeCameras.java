/*
 * Fake Camera2 hardware for Robolectric tests. register adds two cameras whose characteristics
 * come from characteristics(), and it binds an extensions service that offers nothing, so the
 * app's camera code can list and open them. For a still capture, deliverJpeg stores the bytes in
 * pendingJpeg and then queues a frame on the service's JPEG reader. The JpegSurfaceImage shadow
 * builds the acquired image's only plane from pendingJpeg, so the reader's listener reads those
 * bytes. RecordingSession keeps every request passed to capture, and jpeg() makes a test picture
 * with a known layout and EXIF orientation.
 */
package com.obrilix.doka.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.extension.IAdvancedExtenderImpl;
import android.hardware.camera2.extension.ICameraExtensionsProxyService;
import android.hardware.camera2.extension.IImageCaptureExtenderImpl;
import android.hardware.camera2.extension.IInitializeSessionCallback;
import android.hardware.camera2.extension.IPreviewExtenderImpl;
import android.media.ImageReader;
import android.os.Handler;
import android.os.IBinder;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's camera device under Robolectric: a back and a front camera registered with
 * ShadowCameraManager, carrying the characteristics Camera2Service reads (facing, sensor
 * orientation, zoom and exposure ranges, OIS, active array, flash and the stream sizes), and the
 * sensor's part of a still capture: the JPEG written into the service's JPEG ImageReader. Tests
 * that capture add {@link JpegSurfaceImage} to their shadows.
 */
public final class FakeCameras {
    /**
     * These are the ids the two cameras are registered under, and the CameraManager lists them in
     * this string form.
     */
    public static final String BACK_ID = "0";
    public static final String FRONT_ID = "1";

    /**
     * The back camera's zoom range reaches below 1x, while the front one starts at 1x. Each upper
     * bound also serves as the camera's max digital zoom.
     */
    public static final Range<Float> BACK_ZOOM = new Range<>(0.6f, 10f);
    public static final Range<Float> FRONT_ZOOM = new Range<>(1f, 4f);
    /**
     * These ranges are in compensation steps. With the 1/6 step set in characteristics, -12..12
     * spans -2 to +2 EV on the back camera, and -8..8 spans about -1.33 to +1.33 EV on the front
     * one.
     */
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

    /**
     * The class has no instances; every member is static.
     */
    private FakeCameras() {
    }

    /**
     * Registers the back camera (id 0) and the front camera (id 1), and the system's camera
     * extensions service, which offers them no extension.
     */
    public static void register(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The back camera has a sensor turned 90 degrees and a flash. The front camera's sensor is
        // turned 270 degrees and it has no flash.
        shadowOf(manager).addCamera(BACK_ID, characteristics(CameraCharacteristics.LENS_FACING_BACK, 90, BACK_ZOOM, BACK_EXPOSURE, true));
        shadowOf(manager).addCamera(FRONT_ID, characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270, FRONT_ZOOM, FRONT_EXPOSURE, false));
        // The intent names the extensions proxy service component, so a bindService with this
        // intent connects to NoExtensions.
        Intent extensions = new Intent().setClassName("com.android.cameraextensions",
                "com.android.cameraextensions.CameraExtensionsProxyService");
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                extensions, extensions.getComponent(), new NoExtensions());
    }

    /** The camera extensions service of a device without vendor extensions: it takes no client. */
    private static final class NoExtensions extends ICameraExtensionsProxyService.Stub {
        /**
         * Refusing the client keeps the extension path closed. The other methods return false or
         * null, or do nothing.
         */
        @Override public boolean registerClient(IBinder token) { return false; }
        @Override public void unregisterClient(IBinder token) { }
        @Override public boolean advancedExtensionsSupported() { return false; }
        @Override public void initializeSession(IInitializeSessionCallback callback) { }
        @Override public void releaseSession() { }
        @Override public IPreviewExtenderImpl initializePreviewExtension(int type) { return null; }
        @Override public IImageCaptureExtenderImpl initializeImageExtension(int type) { return null; }
        @Override public IAdvancedExtenderImpl initializeAdvancedExtension(int type) { return null; }
    }

    /**
     * The shadow holds only the keys set here. Everything the app reads from these characteristics
     * has to be among them.
     */
    public static CameraCharacteristics characteristics(int facing, int sensorOrientation, Range<Float> zoom,
                                                        Range<Integer> exposure, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        // Only the BACKWARD_COMPATIBLE capability is advertised.
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, zoom);
        // The max digital zoom repeats the upper bound of the ratio range, 10 for the back camera
        // and 4 for the front, so the older key and the newer key agree.
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, zoom.getUpper());
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, exposure);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION,
                new int[]{CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON});
        // Both cameras share a 4000x3000 active array, which has the same 4:3 size as the largest
        // preview and JPEG outputs.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        // Each preview size is added under the builder's default format and also as YUV_420_888.
        for (Size size : PREVIEW_SIZES) {
            streams.addOutputSize(size);
            streams.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        for (Size size : JPEG_SIZES) {
            // Because they are stored under the blob format, asking the map for ImageFormat.JPEG
            // sizes returns these three sizes.
            streams.addOutputSize(HAL_PIXEL_FORMAT_BLOB, size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        return characteristics;
    }

    /** The JPEG the next still capture delivers. */
    private static volatile byte[] pendingJpeg;

    /**
     * The sensor writes [jpeg] into the JPEG ImageReader of [service] (a Camera2Service): the
     * reader's listener, set by the service's capture, then reads it on the camera thread.
     */
    public static void deliverJpeg(Object service, byte[] jpeg) {
        // The service's private jpegReader is read by reflection. The service must have created it
        // already, otherwise reader is null and getSurface throws.
        ImageReader reader = ReflectionHelpers.getField(service, "jpegReader");
        // pendingJpeg is written before the frame is queued, so nativeCreatePlanes finds these
        // bytes when the listener acquires the image. The field is volatile, which makes the write
        // visible on the camera thread.
        pendingJpeg = jpeg;
        Surface surface = reader.getSurface();
        // Locking and posting an undrawn canvas queues one frame on the reader's surface, and that
        // frame is what the listener then acquires.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    /**
     * A JPEG as a sensor stores it: a width x height scene (red, green, blue and white quarters from
     * top left to bottom right, so turns can be told apart, and a yellow sun in the red one) tagged
     * with the EXIF orientation the device asks for.
     */
    public static byte[] jpeg(int width, int height, int exifOrientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Quarter i covers column i%2 and row i/2: 0 is top left, 1 top right, 2 bottom left
            // and 3 bottom right. For example, in a 400x300 picture, i=1 spans x 200..400 and y
            // 0..150.
            canvas.drawRect(i % 2 * width / 2f, i / 2 * height / 2f, (i % 2 + 1) * width / 2f, (i / 2 + 1) * height / 2f, paint);
        }
        paint.setColor(Color.YELLOW);
        // The sun is centred at (width/4, height/4), inside the red quarter, with a radius of a
        // tenth of the shorter side. For 400x300 that radius is 30 px.
        canvas.drawCircle(width / 4f, height / 4f, Math.min(width, height) / 10f, paint);
        // ExifInterface edits a file by path, so the JPEG goes through a temporary file before its
        // bytes are returned.
        File file = File.createTempFile("sensor", ".jpg");
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The pixels are stored as drawn, and only the EXIF tag written next says how to
                // turn them.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
            return Files.readAllBytes(file.toPath());
        } finally {
            // The temporary file is removed whether writing succeeds or fails. On success, its
            // bytes have already been read into memory.
            file.delete();
        }
    }

    /**
     * The planes of an acquired image, which the native reader would fill and Robolectric leaves
     * empty: one plane holding the JPEG given to {@link #deliverJpeg}.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * This is the SurfaceImage the shadow belongs to, passed as the outer instance of the
         * plane.
         */
        @RealObject
        private Object image;

        /**
         * The native plane creation is replaced. Whatever numPlanes and format are asked for, it
         * returns one plane that wraps pendingJpeg.
         */
        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            // SurfacePlane is a hidden inner class. It is looked up through the image's own class
            // loader so that it matches the class Robolectric loaded.
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", false,
                    image.getClass().getClassLoader());
            Object[] planes = (Object[]) Array.newInstance(planeClass, 1);
            // ByteBuffer.wrap shares the array without copying it, so the plane reads
            // pendingJpeg's array as it stands.
            planes[0] = ReflectionHelpers.callConstructor(planeClass, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(pendingJpeg)));
            return planes;
        }
    }

    /**
     * The session's part of a single capture, which Robolectric's session drops: each request
     * handed to capture is kept, the still capture last, so a test reads what it asked the sensor for.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Requests are kept in call order. Only capture is overridden, so repeating requests are
         * not recorded here.
         */
        public final List<CaptureRequest> captures = new ArrayList<>();

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            captures.add(request);
            // A fixed sequence id is returned. The callback and handler are never used, so this
            // session reports no capture result back.
            return 1;
        }
    }
}
