/*
 * Implements ICameraService on Camera2: it opens one camera by facing, picks preview and JPEG
 * sizes for the current aspect ratio, runs a repeating preview request, and takes single JPEG
 * stills. openCamera closes any earlier state, chooses the camera id, reads orientation and zoom
 * limits, sizes and creates the two ImageReaders, then opens the device; onOpened starts the
 * session, and onConfigured starts the repeating request. previewRequestBuilder is shared state:
 * focus, exposure and zoom change it and resend it as the repeating request, and a finished still
 * capture resumes preview from it. setPreviewSurface must be called before the device opens, or no
 * session is created. Camera, session and reader callbacks run on the background handler, while
 * listener and photo callbacks are posted to the main thread.
 */
package com.obrilix.doka.camerasdk.camera2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import androidx.exifinterface.media.ExifInterface
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.library.util.LogUtil
import java.io.ByteArrayInputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Holds at most one device, session and pair of readers at a time. Most setters only store a value
 * that the next open, next session or next capture reads; exposure and zoom also resend the
 * preview request.
 */
class Camera2Service(private val context: Context) : ICameraService {

    private val TAG = "Camera2Service"
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var cameraId: String? = null
    @Volatile
    private var cameraDevice: CameraDevice? = null
    @Volatile
    private var captureSession: CameraCaptureSession? = null
    /**
     * The thread starts at construction, and every camera, session and ImageReader callback in
     * this class is given its handler.
     */
    private val backgroundThread = HandlerThread("Camera2Background").apply { start() }
    private val backgroundHandler = Handler(backgroundThread.looper)
    /**
     * Posts resolution, camera-opened and photo results so that callers receive them on the UI
     * thread.
     */
    private val mainHandler = Handler(context.mainLooper)

    private var previewSurfaceTexture: SurfaceTexture? = null
    private var frameReader: ImageReader? = null
    private var jpegReader: ImageReader? = null
    @Volatile
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var frameCallback: ICameraService.FrameCallback? = null
    private var resolutionListener: ICameraService.OnResolutionSelectedListener? = null
    /**
     * When false, every preview frame is closed as soon as it arrives, which frees its slot in the
     * two-image frame reader.
     */
    private var analysisEnabled = false
    /**
     * Counts closeCamera calls. An open whose onOpened finds the count moved on was closed while
     * opening, so it closes the device it is handed.
     */
    @Volatile
    private var closeCount = 0
    /**
     * Compensation is counted in steps, not EV. It is written into each new preview builder and
     * each still request, so it survives a reopen.
     */
    private var currentExposure = 0
    /**
     * openCamera replaces the zoom range without clamping this value again; only the pre-R crop
     * path in applyZoom clamps it a second time.
     */
    private var currentZoomRatio = 1.0f
    /**
     * Comes from CONTROL_ZOOM_RATIO_RANGE on API 30+, which can be below 1 on a logical
     * multi-camera; otherwise it is 1.
     */
    override var minZoomRatio = 1.0f
        private set
    /**
     * Keeps 10 until a camera is opened, then takes the range's upper bound or
     * SCALER_AVAILABLE_MAX_DIGITAL_ZOOM.
     */
    override var maxZoomRatio = 10.0f
        private set
    private var flashEnabled = false
    private var currentRatio: RatioType = RatioType.RATIO_3_4
    /**
     * Only 1 selects the front lens; openCamera and getJpegOrientation treat every other value as
     * back.
     */
    private var currentLensFacing: Int = 0 // 0=Back, 1=Front

    /**
     * Stays 90 until openCamera reads SENSOR_ORIENTATION. It drives both the JPEG rotation and the
     * mapping of focus taps.
     */
    private var sensorOrientation = 90
    /**
     * Holds a Surface.ROTATION_* constant, read only by getJpegOrientation.
     */
    private var mTargetRotation = Surface.ROTATION_0

    /**
     * Any failure to query the camera service, such as CameraAccessException, reports the camera
     * as unavailable.
     */
    override fun isAvailable(): Boolean {
        return try {
            cameraManager.cameraIdList.isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The counter moves first, so an open already in flight sees the change in onOpened and closes
     * its own device. The session is closed before the device that owns it, and the readers come
     * last because their surfaces are session outputs.
     */
    override fun closeCamera() {
        closeCount++
        try {
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            frameReader?.close()
            frameReader = null
            jpegReader?.close()
            jpegReader = null
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "closeCamera error: ${e.message}")
        }
    }

    /**
     * openCamera always begins by closing the current camera, so calling it again switches lens or
     * applies a new ratio. When no camera id or no stream configuration map is found, it returns
     * without any callback, and exceptions are only logged.
     */
    @SuppressLint("MissingPermission")
    override fun openCamera(lensFacingType: Int) {
        // setAspectRatio passes this value back in when it reopens the camera.
        currentLensFacing = lensFacingType // Keep track for re-opening on ratio change
        closeCamera()

        try {
            val desiredFacing = if (lensFacingType == 1) {
                CameraCharacteristics.LENS_FACING_FRONT
            } else {
                CameraCharacteristics.LENS_FACING_BACK
            }

            // Try to find a logical multi-camera first, fallback to first camera of that facing
            val cameraIdList = cameraManager.cameraIdList
            var selectedId: String? = null
            // The first id with the wanted facing that is a logical multi-camera wins at once;
            // otherwise the first id with that facing is kept. For example, ids "0" (back, plain)
            // and "2" (back, logical) give "2".
            for (id in cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing == desiredFacing) {
                    val capabilities =
                        characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    if (capabilities?.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) == true) {
                        LogUtil.MLogger.d(TAG, "Selected LOGICAL MULTI-CAMERA for facing $desiredFacing: $id")
                        selectedId = id
                        break
                    }
                    if (selectedId == null) {
                        selectedId = id // Keep the first found as fallback
                    }
                }
            }

            // If no camera of that facing was found, just pick the first available one
            cameraId = selectedId ?: cameraIdList.firstOrNull()
            // An empty id list leaves cameraId null and returns, and closeCamera has already run
            // by then.
            val openCameraId = cameraId ?: return

            val characteristics = cameraManager.getCameraCharacteristics(openCameraId)
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90

            // CONTROL_ZOOM_RATIO_RANGE exists only from API 30; below that the zoom limits come
            // from the crop-based fallback.
            val zoomRange = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
            } else {
                null
            }
            // Crop-region zoom cannot widen the view past the full sensor, so the minimum stays 1
            // on this path.
            if (zoomRange != null) {
                minZoomRatio = zoomRange.lower.toFloat()
                maxZoomRatio = zoomRange.upper.toFloat()
            } else {
                minZoomRatio = 1.0f
                maxZoomRatio =
                    characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
                        ?: 10.0f
            }

            // Without a configuration map no readers are created and the device is not opened.
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: return
            val previewSizes = map.getOutputSizes(SurfaceTexture::class.java)

            // Find target preview size (matching ratio)
            val targetRatio = when (currentRatio) {
                // Ratios are long side over short side, so sizes are compared whatever their
                // orientation; 9:16 becomes 16/9 ≈ 1.778.
                RatioType.RATIO_9_16 -> 16f / 9f
                RatioType.RATIO_1_1 -> 1f
                else -> 4f / 3f
            }

            // Preview takes the size within 0.05 of the ratio whose area is closest to 1920×1080
            // (2,073,600). At 4:3, 1440×1080 differs by 518,400 and 1920×1440 by 691,200, so
            // 1440×1080 wins. With no match it falls back to the largest area.
            val bestSize = previewSizes.filter {
                val r = max(it.width, it.height).toFloat() / min(it.width, it.height)
                abs(r - targetRatio) < 0.05f
            }.minByOrNull { abs(it.width * it.height - 1920 * 1080) }
                ?: previewSizes.maxByOrNull { it.width * it.height } ?: previewSizes[0]

            // Find the largest JPEG size matching ratio for ImageReader
            val availableJpegSizes = map.getOutputSizes(ImageFormat.JPEG) ?: previewSizes
            // JPEG takes the largest matching size, then the largest overall; it uses the preview
            // sizes if the map has no JPEG sizes.
            val bestJpegSize = availableJpegSizes.filter {
                val r = max(it.width, it.height).toFloat() / min(it.width, it.height)
                abs(r - targetRatio) < 0.05f
            }.maxByOrNull { it.width * it.height }
                ?: availableJpegSizes.maxByOrNull { it.width * it.height } ?: availableJpegSizes[0]

            // The preview size is reported as chosen, before the device opens and without swapping
            // width and height.
            mainHandler.post {
                this@Camera2Service.resolutionListener?.onResolutionSelected(
                    bestSize.width,
                    bestSize.height
                )
            }

            // The readers must exist before onOpened, because startPreviewSession adds their
            // surfaces to the session outputs.
            setupImageReaders(bestSize, bestJpegSize)

            // This snapshot is compared in onOpened. Any closeCamera in the meantime, including
            // the one inside a newer openCamera, makes them differ.
            val openCount = closeCount
            cameraManager.openCamera(openCameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    if (openCount != closeCount) {
                        camera.close()
                        return
                    }
                    // The device is stored only after the check, so a stale open never replaces
                    // the current device.
                    cameraDevice = camera
                    this@Camera2Service.mainHandler.post { this@Camera2Service.cameraOpenedListener?.onCameraOpened() }
                    startPreviewSession(bestSize)
                }

                // Disconnect and error close the device and clear the field; no listener is told,
                // and the session and readers are left in place.
                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    cameraDevice = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    cameraDevice = null
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "openCamera error: ${e.message}")
        }
    }

    /**
     * Both readers are replaced on each open. The frame reader holds at most 2 images, and
     * acquireLatestImage drops older queued frames.
     */
    private fun setupImageReaders(previewSize: Size, jpegSize: Size) {
        // Stream for preview analysis
        frameReader?.close()
        frameReader =
            ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 2)
        // acquireLatestImage throws when both images are still held by the consumer; the catch
        // turns that into a skipped frame.
        frameReader?.setOnImageAvailableListener({ reader ->
            val image = try {
                reader.acquireLatestImage()
            } catch (e: Exception) {
                null
            }
            if (image != null) {
                val cb = frameCallback
                // A frame is handed on only when a callback is set and analysis is enabled. From
                // then on the callback owns the image and must call close(), or the reader runs
                // out of slots.
                if (cb != null && analysisEnabled) {
                    cb.onFrameAvailable(object : ICameraService.CameraFrame {
                        override val image: Image = image
                        override val width: Int get() = image.width
                        override val height: Int get() = image.height
                        // The rotation is computed on each read, so it follows setTargetRotation
                        // calls made after the frame arrived.
                        override val rotationDegrees: Int get() = getJpegOrientation()
                        override fun close() = image.close()
                    })
                } else {
                    image.close()
                }
            }
        }, backgroundHandler)

        // Dedicated JPEG stream for capture
        jpegReader?.close()
        // No listener is attached here; executeCapture installs a new one for each photo.
        jpegReader =
            ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 2)
    }

    /**
     * Returns silently if the device is gone or no preview texture was set. All three surfaces are
     * declared as outputs so a later still capture can target the JPEG reader without building a
     * new session. The repeating request targets only preview and frame reader.
     */
    private fun startPreviewSession(size: Size) {
        val camera = cameraDevice ?: return
        val texture = previewSurfaceTexture ?: return

        // Matches the texture buffers to the chosen stream size; otherwise the consumer picks its
        // own default size.
        texture.setDefaultBufferSize(size.width, size.height)
        val previewSurface = Surface(texture)

        val surfaces = mutableListOf<Surface>(previewSurface)
        frameReader?.surface?.let { surfaces.add(it) }
        jpegReader?.surface?.let { surfaces.add(it) }

        try {
            val requestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            requestBuilder.addTarget(previewSurface)
            frameReader?.surface?.let { requestBuilder.addTarget(it) }

            // Use Optical Image Stabilization (OIS) when the lens supports it
            try {
                // A failed stabilization query is only logged; the preview still starts without
                // these keys.
                val characteristics = cameraManager.getCameraCharacteristics(camera.id)
                val available = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
                if (available != null && available.contains(CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON)) {
                    requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON)
                    // Video Stabilization stays off alongside OIS
                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF)
                    LogUtil.MLogger.d(TAG, "Enabled LENS_OPTICAL_STABILIZATION_MODE_ON for Camera2")
                } else {
                    // Without OIS, Video Stabilization stays off as well
                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF)
                }
            } catch (e: Exception) {
                LogUtil.MLogger.e(TAG, "Failed to check OIS: ${e.message}")
            }

            // A reopen keeps the exposure set on the previous camera.
            requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, currentExposure)

            // The builder is published before the session is configured. Until onConfigured,
            // captureSession is null, so focus, exposure and zoom only change the builder and do
            // not resend it.
            previewRequestBuilder = requestBuilder

            camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // If closeCamera ran while the session was being configured, the session is
                    // neither stored nor started.
                    if (cameraDevice == null) return
                    captureSession = session
                    try {
                        // Continuous AF and zoom are written only now, so they override any AF
                        // mode or crop that a focusAt or setZoomRatio call left on the builder
                        // before configuration.
                        previewRequestBuilder?.set(
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        )
                        // The preview never lights the flash.
                        previewRequestBuilder?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
                        applyZoom(previewRequestBuilder)
                        session.setRepeatingRequest(
                            previewRequestBuilder!!.build(),
                            null,
                            backgroundHandler
                        )
                    } catch (e: Exception) {
                        LogUtil.MLogger.e(TAG, "setRepeatingRequest error: ${e.message}")
                    }
                }

                // captureSession stays null, so later takePicture calls report null and setters
                // only update the builder.
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    LogUtil.MLogger.e(TAG, "onConfigureFailed")
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "startPreviewSession error: ${e.message}")
        }
    }

    /**
     * The texture is only stored; it is used when the next session starts.
     */
    override fun setPreviewSurface(surfaceTexture: SurfaceTexture) {
        this.previewSurfaceTexture = surfaceTexture
    }

    override fun setFrameCallback(callback: ICameraService.FrameCallback?) {
        this.frameCallback = callback
    }

    /**
     * The frame listener reads this flag on the background thread for each arriving frame.
     */
    override fun setAnalysisEnabled(enabled: Boolean) {
        this.analysisEnabled = enabled
    }

    override fun supportsFrameAnalysis(): Boolean = true

    override fun initialize() {
        LogUtil.MLogger.d(TAG, "initialize: Camera2Service initialized")
    }

    /**
     * No request is resent; the new rotation applies to the next frame or still capture.
     */
    override fun setTargetRotation(rotation: Int) {
        mTargetRotation = rotation
    }

    override fun setOnCameraOpenedListener(listener: ICameraService.OnCameraOpenedListener?) {
        this.cameraOpenedListener = listener
    }

    override fun setOnResolutionSelectedListener(listener: ICameraService.OnResolutionSelectedListener?) {
        this.resolutionListener = listener
    }

    /**
     * Read when a device opens; the call is posted to the main thread before the preview session
     * starts.
     */
    private var cameraOpenedListener: ICameraService.OnCameraOpenedListener? = null

    /**
     * Nothing happens when the ratio is unchanged. With a device open it reopens the same lens so
     * sizes are chosen again; otherwise the ratio is used at the next openCamera. openCamera
     * closes the camera again, so closeCount rises twice.
     */
    override fun setAspectRatio(ratioType: RatioType) {
        if (currentRatio != ratioType) {
            currentRatio = ratioType
            if (cameraDevice != null) {
                closeCamera()
                openCamera(currentLensFacing)
            }
        }
    }

    /**
     * x and y are pixels within a view of width×height. Zero sizes skip the metering regions, and
     * the AF trigger still runs. An unset cameraId returns from inside the try.
     */
    override fun focusAt(x: Float, y: Float, width: Int, height: Int) {
        val builder = previewRequestBuilder ?: return
        try {
            // The tapped point, turned from view space into the sensor's orientation, is the AF
            // and AE region: a square of a tenth of the active array's shorter side.
            val active = cameraManager.getCameraCharacteristics(cameraId ?: return)
                .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
            if (active != null && width > 0 && height > 0) {
                // Clamping keeps taps outside the view on the edge of the sensor area.
                val nx = (x / width).coerceIn(0f, 1f)
                val ny = (y / height).coerceIn(0f, 1f)
                // Rotates the normalized point into sensor coordinates. With sensorOrientation 90,
                // a tap at (0.25, 0.75) becomes (0.75, 0.75).
                val (sx, sy) = when (sensorOrientation) { 90 -> ny to 1 - nx; 180 -> 1 - nx to 1 - ny; 270 -> 1 - ny to nx; else -> nx to ny }
                // For a 4000×3000 active array the side is 300. The point (0.75, 0.75) gives left
                // = 3000 − 150 = 2850, inside [0, 3700], and top = 2250 − 150 = 2100.
                val side = min(active.width(), active.height()) / 10
                // Both coordinates are clamped so the whole square stays inside the active array
                // near its edges.
                val left = (active.left + active.width() * sx - side / 2).toInt().coerceIn(active.left, active.right - side)
                val top = (active.top + active.height() * sy - side / 2).toInt().coerceIn(active.top, active.bottom - side)
                val region = arrayOf(MeteringRectangle(left, top, side, side, MeteringRectangle.METERING_WEIGHT_MAX - 1))
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, region)
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, region)
            }
            // Cancel first stops any AF scan already running. The single START request then runs
            // one scan in AUTO mode, and the repeating request switches to IDLE so the trigger is
            // not resent with every frame.
            builder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_CANCEL
            )
            captureSession?.capture(builder.build(), null, backgroundHandler)
            // AUTO mode and the regions stay on the builder, and so also on later exposure, zoom
            // and post-capture requests, until a new session sets continuous AF again.
            builder.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_AUTO
            )
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
            captureSession?.capture(builder.build(), null, backgroundHandler)
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
            captureSession?.setRepeatingRequest(builder.build(), null, backgroundHandler)
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "focusAt error: ${e.message}")
        }
    }

    /**
     * The flag is read only when building a still request; the preview keeps FLASH_MODE_OFF.
     */
    override fun setFlashEnabled(enabled: Boolean) {
        flashEnabled = enabled
    }

    /**
     * Read from the camera's characteristics on each access. It is 0 when no camera is chosen or
     * the range is missing, and the units are CONTROL_AE_COMPENSATION_STEP.
     */
    override val minExposureCompensation: Int get() {
        val id = cameraId ?: return 0
        val characteristics = cameraManager.getCameraCharacteristics(id)
        val range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
        return range?.lower ?: 0
    }

    override val maxExposureCompensation: Int get() {
        val id = cameraId ?: return 0
        val characteristics = cameraManager.getCameraCharacteristics(id)
        val range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
        return range?.upper ?: 0
    }

    override fun getExposureCompensation(): Int = currentExposure

    /**
     * The value is stored as given, even with no session, and the next preview session and still
     * capture use it.
     */
    override fun setExposureCompensation(value: Int) {
        currentExposure = value
        previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value)
        try {
            val builder = previewRequestBuilder ?: return
            val session = captureSession ?: return
            session.setRepeatingRequest(builder.build(), null, backgroundHandler)
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "setExposureCompensation error: ${e.message}")
        }
    }

    override fun getZoomRatio(): Float = currentZoomRatio

    /**
     * A minimum below 1 adds a wide preset, then 1 and 3 capped at the maximum. min 0.6, max 10
     * gives [0.6, 1, 3]; max 2 gives [1, 2]; max 1 gives [1] after distinct.
     */
    override val zoomRatioPresets: List<Float> get() {
        val presets = mutableListOf<Float>()
        if (minZoomRatio < 1.0f) presets.add(minZoomRatio)
        presets.add(1.0f)
        // 3x preset, capped at the maximum zoom
        val target3x = 3.0f
        presets.add(if (maxZoomRatio >= target3x) target3x else maxZoomRatio)
        return presets.distinct()
    }

    /**
     * The ratio is clamped to the current range, so with [1, 10] a request of 15 becomes 10.
     * Without a session only the builder changes.
     */
    override fun setZoomRatio(ratio: Float) {
        currentZoomRatio = ratio.coerceIn(minZoomRatio, maxZoomRatio)
        applyZoom(previewRequestBuilder)
        try {
            val builder = previewRequestBuilder ?: return
            val session = captureSession ?: return
            session.setRepeatingRequest(builder.build(), null, backgroundHandler)
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "setZoomRatio update request error: ${e.message}")
        }
    }

    /**
     * Changes only the builder; the caller must send the request again. A null builder does
     * nothing.
     */
    private fun applyZoom(builder: CaptureRequest.Builder?) {
        if (builder == null) return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, currentZoomRatio)
            } else {
                val id = cameraId ?: return
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val activeArray =
                    characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                        ?: return
                // For a 4000×3000 array at ratio 2, the crop is 2000×1500 around (2000, 1500):
                // Rect(1000, 750, 3000, 2250).
                val ratio = currentZoomRatio.coerceIn(minZoomRatio, maxZoomRatio)
                val croppedWidth = (activeArray.width() / ratio).toInt()
                val croppedHeight = (activeArray.height() / ratio).toInt()
                val centerX = activeArray.centerX()
                val centerY = activeArray.centerY()
                val cropRegion = Rect(
                    centerX - croppedWidth / 2,
                    centerY - croppedHeight / 2,
                    centerX + croppedWidth / 2,
                    centerY + croppedHeight / 2
                )
                builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion)
            }
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "applyZoom error: ${e.message}")
        }
    }

    override val isSatSupported: Boolean = false

    /**
     * If device, session, JPEG reader or builder is missing, the callback runs at once with null
     * on the caller's thread, not on the main thread.
     */
    override fun takePicture(callback: (ICameraService.PhotoCaptureResult?) -> Unit) {
        if (cameraDevice == null || captureSession == null || jpegReader == null || previewRequestBuilder == null) {
            callback(null)
            return
        }

        try {
            if (flashEnabled) {
                executeCapture(callback)
            } else {
                executeCapture(callback)
            }
        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "takePicture precapture error: ${e.message}")
            mainHandler.post { callback(null) }
        }
    }

    private fun executeCapture(callback: (ICameraService.PhotoCaptureResult?) -> Unit) {
        val camera = cameraDevice ?: return
        val session = captureSession ?: return
        val reader = jpegReader ?: return

        try {
            // The still request targets only the JPEG reader, so no preview or analysis frame is
            // produced by it.
            val captureBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            captureBuilder.addTarget(reader.surface)
            
            // Set processing modes for highest quality JPEG
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            captureBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE)
            captureBuilder.set(CaptureRequest.CONTROL_ENABLE_ZSL, false)
            captureBuilder.set(CaptureRequest.JPEG_QUALITY, 100.toByte())
            
            // Inherit orientation logic
            val orientation = getJpegOrientation()
            // Uses the same rotation that analysis frames report.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, orientation)
            
            applyZoom(captureBuilder)
            captureBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, currentExposure)
            
            // If flash is enabled on a lens with a flash unit, AE fires the flash for this still
            // capture and exposes for it
            if (flashEnabled && cameraManager.getCameraCharacteristics(camera.id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
            } else {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
            }

            // Deliver the captured JPEG
            reader.setOnImageAvailableListener({ r ->
                val image = try { r.acquireLatestImage() } catch (e: Exception) { null }
                // A null image, including one dropped because acquisition threw, is reported as a
                // null result, and preview is still resumed below.
                if (image != null) {
                    // A JPEG image has one plane, so its bytes are copied before close() releases
                    // the buffer.
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    image.close()
                    
                    val attributes = extractExifAttributes(bytes)
                    mainHandler.post { callback(ICameraService.PhotoCaptureResult(bytes, attributes, 0)) }
                } else {
                    mainHandler.post { callback(null) }
                }
                
                // Return to repeating preview after capture finishes
                try {
                    // The single cancel clears any AF trigger left by focusAt; the repeating
                    // request then goes back to IDLE, bringing preview back after stopRepeating.
                    previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
                    previewRequestBuilder?.let {
                        session.capture(it.build(), null, backgroundHandler)
                    }
                    previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
                    previewRequestBuilder?.let {
                        session.setRepeatingRequest(it.build(), null, backgroundHandler)
                    }
                } catch (e: Exception) {
                    LogUtil.MLogger.e(TAG, "Failed to restore preview after capture: ${e.message}")
                }
            }, backgroundHandler)
            
            // Pause preview during the single capture
            session.stopRepeating()
            // stopRepeating above halts preview and analysis frames until this reader's listener
            // restarts the repeating request.
            session.capture(captureBuilder.build(), null, backgroundHandler)

        } catch (e: Exception) {
            LogUtil.MLogger.e(TAG, "executeCapture error: ${e.message}")
            mainHandler.post { callback(null) }
        }
    }

    // Orientation helper
    private fun getJpegOrientation(): Int {
        // Turns display rotation into degrees, then adds it to the sensor orientation for the
        // front lens and subtracts it for the back lens.
        val degrees = when(mTargetRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Front, sensor 270, ROTATION_90: (270 + 90) % 360 = 0. Back, sensor 90, ROTATION_90: (90
        // − 90 + 360) % 360 = 0.
        return if (currentLensFacing == 1) {
            (sensorOrientation + degrees) % 360
        } else {
            (sensorOrientation - degrees + 360) % 360
        }
    }

    /**
     * Tags missing from the JPEG are left out, and any parse failure yields an empty map instead
     * of an exception.
     */
    private fun extractExifAttributes(imageBytes: ByteArray): Map<String, String> {
        return runCatching {
            val exif = ExifInterface(ByteArrayInputStream(imageBytes))
            // Entries follow the order of EXIF_TAGS_TO_PRESERVE, one per tag present.
            EXIF_TAGS_TO_PRESERVE.mapNotNull { tag ->
                exif.getAttribute(tag)?.let { value -> tag to value }
            }.toMap()
        }.getOrDefault(emptyMap())
    }

    companion object {
        /**
         * The suppression covers deprecated ExifInterface constants in this list;
         * extractExifAttributes is the only reader of it shown.
         */
        @Suppress("DEPRECATION")
        val EXIF_TAGS_TO_PRESERVE = listOf(
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_SUBSEC_TIME,
            ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
            ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_APERTURE_VALUE,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_EXPOSURE_MODE,
            ExifInterface.TAG_EXPOSURE_PROGRAM,
            ExifInterface.TAG_METERING_MODE,
            ExifInterface.TAG_COLOR_SPACE,
            ExifInterface.TAG_SENSITIVITY_TYPE,
            ExifInterface.TAG_LENS_MODEL,
            ExifInterface.TAG_LENS_MAKE,
            ExifInterface.TAG_SCENE_CAPTURE_TYPE,
            ExifInterface.TAG_DIGITAL_ZOOM_RATIO,
            ExifInterface.TAG_CONTRAST,
            ExifInterface.TAG_SATURATION,
            ExifInterface.TAG_SHARPNESS,
            ExifInterface.TAG_ARTIST,
            ExifInterface.TAG_COPYRIGHT
        )
    }
}
