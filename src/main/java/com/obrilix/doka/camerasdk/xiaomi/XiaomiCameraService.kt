/*
 * Drives a camera through the MiCamera SDK behind ICameraService. It picks a camera id, sizes the
 * preview, YUV and JPEG streams to the chosen aspect ratio, opens the device and builds one
 * capture session that carries them. Setters store zoom, exposure, flash and rotation, and
 * updatePreview pushes them into the repeating preview request once a session exists, so earlier
 * values take effect in onConfigured. Device, session and frame callbacks run on one background
 * HandlerThread, while the opened listener and photo results are posted to the main looper.
 * setPreviewSurface must come before openCamera, since the session is only built when a
 * SurfaceTexture is present.
 */
package com.obrilix.doka.camerasdk.xiaomi

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.WindowManager

import androidx.exifinterface.media.ExifInterface

import com.xiaomi.camera.sdk.MiCamera
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.library.util.LogUtil

import java.io.ByteArrayInputStream

import kotlin.math.abs

class XiaomiCameraService(private val context: Context) : ICameraService {

    /**
     * Tags that extractExifAttributes reads back out of each captured JPEG; a tag the JPEG lacks
     * is left out of the result map.
     */
    private companion object {
        // Standard EXIF tags to preserve.
        val EXIF_TAGS_TO_PRESERVE =
            listOf(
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
                ExifInterface.TAG_COPYRIGHT,
            )
    }

    /**
     * Created on first use, so constructing the service does not touch the SDK; the first member
     * that reads mMiCamera creates it.
     */
    private val mMiCamera by lazy {
        MiCamera(context)
    }
    /**
     * Started at construction; every device, session, capture and ImageReader callback in this
     * class is delivered on its looper through mBackgroundHandler, so those callbacks run one at a
     * time.
     */
    private val mBackgroundThread = HandlerThread("XiaomiCameraThread").apply { start() }
    private val mBackgroundHandler = Handler(mBackgroundThread.looper)

    /**
     * Every openCamera call stamps a new token here. Device and session callbacks compare the
     * token they captured against this value and drop themselves on a mismatch. It is volatile
     * because those callbacks run on mBackgroundHandler's thread, not the caller's. closeCamera
     * clears it, so an open still in flight when the camera is closed is dropped as well.
     */
    @Volatile private var mOpenToken: Long = 0
    /**
     * Set only by the onOpened of the current open and cleared by closeCamera; updatePreview
     * compares it with the session's device to skip stale sessions.
     */
    @Volatile private var mCameraDevice: CameraDevice? = null
    @Volatile private var mCaptureSession: CameraCaptureSession? = null
    /**
     * Holds the repeating preview request between updates; focusAt and updatePreview change it in
     * place, and takePicture refuses to run while it is null.
     */
    @Volatile private var mPreviewRequestBuilder: CaptureRequest.Builder? = null

    /**
     * Read only by startPreviewSession, which returns early without it, leaving an opened device
     * with no session.
     */
    private var mPreviewSurfaceTexture: SurfaceTexture? = null

    /**
     * YUV reader sized to the chosen frame size with room for three images; it becomes a session
     * output only when analysis is enabled.
     */
    private var mFrameReader: ImageReader? = null
    /**
     * JPEG reader with room for two images; it is always a session output and the only target of
     * still capture requests.
     */
    private var mStillImageReader: ImageReader? = null

    private var mFrameCallback: ICameraService.FrameCallback? = null
    private var mCameraOpenedListener: ICameraService.OnCameraOpenedListener? = null
    private var mResolutionListener: ICameraService.OnResolutionSelectedListener? = null

    /**
     * Decides whether the YUV reader is a session output, so changing it reopens the camera; while
     * true, MFNR and HDR are not applied to preview or still requests.
     */
    private var mAnalysisEnabled = false
    /**
     * True when openCamera found an id of type 107 for a lensFacing other than 1; it selects the
     * zoom preset logic and is exposed as isSatSupported.
     */
    private var mUsingSat = false
    /**
     * Result of isAlgoSupported for the current camera, checked once per open and reused by every
     * preview update and still capture.
     */
    private var mMfnrSupported = false

    /**
     * Read only in openCamera to choose stream sizes; setAspectRatio reopens the camera when it
     * changes.
     */
    private var mCurrentRatio: RatioType = RatioType.RATIO_3_4
    /**
     * A Surface.ROTATION_* value, read by getFrameRotationDegrees each time a frame's rotation or
     * a JPEG orientation is needed.
     */
    private var mTargetRotation: Int = 0
    /**
     * Replaced from SENSOR_ORIENTATION on each open; 90 is kept when characteristics are
     * unavailable.
     */
    private var mSensorOrientation = 90

    private var mCurrentCameraId: String? = null
    /**
     * Compared with 1 in several places: that value picks the type 2 then type 1 ids, a single
     * zoom preset, and the additive rotation formula.
     */
    private var mCurrentLensFacing: Int = 0
    /**
     * Null after closeCamera or when the lookup failed; hasFlashUnit, focusAt and the capability
     * updates then fall back to defaults or return early.
     */
    private var mCameraCharacteristics: CameraCharacteristics? = null

    /**
     * Kept inside mMinZoomRatio..mMaxZoomRatio by setZoomRatio and re-clamped whenever
     * updateZoomCapabilities changes the range.
     */
    private var mCurrentZoom = 1.0f
    private var mMinZoomRatio = 1.0f
    private var mMaxZoomRatio = 10.0f

    /**
     * An index in AE compensation steps, clamped to CONTROL_AE_COMPENSATION_RANGE; with no range
     * both bounds are 0 and it stays 0.
     */
    private var mCurrentExposureCompensation = 0
    private var mMinExposureCompensation = 0
    private var mMaxExposureCompensation = 0

    /**
     * Only still captures read it, through applyStillCaptureFlash; the preview request turns the
     * flash off whenever a unit exists.
     */
    private var mFlashEnabled = false

    /**
     * Reports the mode chosen by the last openCamera; before any open it is false.
     */
    override val isSatSupported: Boolean get() = mUsingSat

    /**
     * Only logs, but its call to isSdkEnable is enough to create the lazy MiCamera.
     */
    override fun initialize() {
        LogUtil.MLogger.d("[XiaomiCamera] initialize: isSdkEnable=${mMiCamera.isSdkEnable()}")
    }

    /**
     * Requires isSdkEnable; a null mode list still counts as available while an empty list does
     * not. Any exception from the SDK turns the answer into false.
     */
    override fun isAvailable(): Boolean {
        return try {
            val sdkEnable = mMiCamera.isSdkEnable()
            val supported = mMiCamera.supportedModeList
            val result = sdkEnable && (supported == null || supported.isNotEmpty())
            LogUtil.MLogger.d(
                "[XiaomiCamera] isAvailable: sdkEnable=$sdkEnable, modes=$supported, result=$result"
            )
            result
        } catch (e: Exception) {
            LogUtil.MLogger.e("[XiaomiCamera] isAvailable: exception Exception: ${e.message}")
            false
        }
    }

    /**
     * True when the SDK reports an id for camera type 2, the same type openCamera tries first when
     * lensFacing is 1.
     */
    fun isFrontCameraAvailable(): Boolean {
        return mMiCamera.getCameraIdByType(2) != null
    }

    /**
     * Builds the zoom stops offered to the UI. With lensFacing 1 only 1.0 is offered. In SAT mode
     * the stops come from a characteristics key found by name, otherwise from which camera types
     * exist plus mMaxZoomRatio. Outside SAT only 1.0 is added and the block below widens it. The
     * result is clamped to the current range, deduplicated and sorted.
     */
    override val zoomRatioPresets: List<Float> get() {
        if (mCurrentLensFacing == 1) {
            return listOf(1.0f)
        }

        val ratios = mutableListOf<Float>()
        if (mUsingSat) {
            // 对于小米 SAT 模式，档位优先从 characteristics 的厂商 key 中动态获取
            val characteristics = mCameraCharacteristics
            var availableZoomRatios: FloatArray? = null
            if (characteristics != null) {
                try {
                    // Takes the first key with either name; a value that is not a FloatArray
                    // throws on the cast, is caught, and leaves the fallback branch to run.
                    availableZoomRatios = characteristics.keys.find { it.name == "xiaomi.camera.sat.zoomRatioMap" || it.name == "xiaomi.scaler.availableZoomRatios" }?.let {
                        characteristics.get(it) as FloatArray?
                    }
                } catch (e: Exception) {
                    LogUtil.MLogger.e("[XiaomiCamera] failed to get zoomRatioMap from characteristics Exception: ${e.message}")
                }
            }
            if (availableZoomRatios != null && availableZoomRatios.isNotEmpty()) {
                LogUtil.MLogger.d("[XiaomiCamera] Found xiaomi.camera.sat.zoomRatioMap: ${availableZoomRatios.joinToString(", ")}")
                for (v in availableZoomRatios) {
                    ratios.add(v)
                }
            } else {
                // Fallback 如果属性不存在，手动根据可用 ID 进行补全
                val ultraWideId = mMiCamera.getCameraIdByType(3)
                // Example: with type 3 and type 104 ids present and mMaxZoomRatio 60 this yields
                // 0.6, 1.0, 3.2 and 5.0; with a maximum of 10 the else branch yields 0.6, 1.0, 2.0
                // and 3.0.
                if (ultraWideId != null) {
                    ratios.add(0.6f)
                }
                ratios.add(1.0f)
                val telephotoId = mMiCamera.getCameraIdByType(104)
                if (telephotoId != null) {
                    when {
                        mMaxZoomRatio >= 50f -> { ratios.add(3.2f); ratios.add(5.0f) }
                        mMaxZoomRatio >= 30f -> { ratios.add(2.0f); ratios.add(3.2f) }
                        else -> {
                            ratios.add(2.0f)
                            if (mMaxZoomRatio >= 3f) ratios.add(3.0f)
                        }
                    }
                }
            }
        } else {
            ratios.add(1.0f)
        }

        // Widens a list that still holds one stop while the range allows more: a maximum of 2.5
        // gives 1.0 and 2.0, a maximum of 8 gives 1.0, 2.0 and 3.0. A maximum of exactly 1 leaves
        // the single stop alone.
        if (ratios.size <= 1 && mMaxZoomRatio > 1f) {
            ratios.clear()
            ratios.add(1.0f)
            if (mMaxZoomRatio >= 2f) ratios.add(2.0f)
            if (mMaxZoomRatio >= 3f) ratios.add(3.0f)
        }

        // Clamping can merge stops: with a minimum of 1.0 a 0.6 stop becomes 1.0 and distinct
        // drops the duplicate.
        return ratios.map {
            it.coerceIn(mMinZoomRatio, mMaxZoomRatio)
        }.distinct().sorted()
    }

    /**
     * Closes any current camera, stamps a fresh token and picks an id: for lensFacing 1 type 2
     * then type 1, otherwise type 107, which turns on SAT mode, then type 1 then type 2. With no
     * id it returns without opening. It then reads characteristics, refreshes zoom and exposure
     * ranges, checks MFNR, chooses three stream sizes, recreates both readers and opens the device
     * asynchronously; the session is built later in onOpened.
     */
    @SuppressLint("MissingPermission")
    override fun openCamera(lensFacing: Int) {
        // Wall-clock milliseconds serve as the token; closeCamera writes 0, which invalidates
        // every token taken before it.
        val token = System.currentTimeMillis()
        LogUtil.MLogger.d("[XiaomiCamera] openCamera: start, lensFacing=$lensFacing, token=$token")

        closeCamera()
        // The token is published after closeCamera, which clears it, and before the asynchronous
        // open. An onOpened still pending from an earlier call or from before a close then sees a
        // mismatch and closes its device instead of installing it.
        mOpenToken = token
        // Stored before the id lookup, so setAnalysisEnabled and setAspectRatio reopen with this
        // value even if this call returns early.
        mCurrentLensFacing = lensFacing

        var cameraId: String?
        if (lensFacing == 1) {
            mUsingSat = false
            cameraId = mMiCamera.getCameraIdByType(2)
                ?: mMiCamera.getCameraIdByType(1)
            if (cameraId == null) return
        } else {
            cameraId = mMiCamera.getCameraIdByType(107)
            if (cameraId != null) {
                mUsingSat = true
            } else {
                mUsingSat = false
                cameraId = mMiCamera.getCameraIdByType(1)
                    ?: mMiCamera.getCameraIdByType(2)
                if (cameraId == null) return
            }
        }
        mCurrentCameraId = cameraId

        mCameraCharacteristics =
            try {
                val cm = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                cm.getCameraCharacteristics(cameraId)
            } catch (e: Exception) {
                LogUtil.MLogger.e(
                    "[XiaomiCamera] getCameraCharacteristics failed for cameraId=$cameraId Exception: ${e.message}"
                )
                null
            }
        // Feeds getFrameRotationDegrees and through it both the frame rotation and the JPEG
        // orientation.
        mSensorOrientation = mCameraCharacteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90

        // 更新缩放和曝光能力
        updateZoomCapabilities()
        // Both run after mCameraCharacteristics is set because they read it, and they re-clamp the
        // stored zoom and exposure to the new camera's ranges.
        updateExposureCapabilities()

        // 检查 MFNR 是否支持
        mMfnrSupported = try {
            // The result gates applyMFNR in updatePreview and takePicture for as long as this
            // camera stays open.
            mMiCamera.isAlgoSupported(65290, cameraId, 32)
        } catch (e: Exception) {
            LogUtil.MLogger.e("[XiaomiCamera] MFNR support check failed Exception: ${e.message}")
            false
        }

        LogUtil.MLogger.d(
            "[XiaomiCamera] openCamera: cameraId=$cameraId, usingSat=$mUsingSat, mfnrSupported=$mMfnrSupported, sensor=$mSensorOrientation"
        )

        // Any of the three lists may be null; selectBestSize then falls back to its maxSize
        // argument.
        val previewSizes =
            mMiCamera.getPreviewSize(65290, cameraId)
        val yuvSizes =
            mMiCamera.getContinuousYUVSize(65290, cameraId)
        val captureSizes = mMiCamera.getCaptureSize(65290, cameraId)

        val targetRatio = mCurrentRatio.ratio

        LogUtil.MLogger.d(
            "[XiaomiCamera] Camera supported previewSizes: ${previewSizes?.joinToString { "${it.width}x${it.height}" }}"
        )
        LogUtil.MLogger.d(
            "[XiaomiCamera] Camera supported yuvSizes: ${yuvSizes?.joinToString { "${it.width}x${it.height}" }}"
        )
        LogUtil.MLogger.d(
            "[XiaomiCamera] Camera supported captureSizes: ${captureSizes?.joinToString { "${it.width}x${it.height}" }}"
        )

        // 优先从设备 supported 尺寸中为预览 Surface 选择精准匹配的尺寸，否则 fallback 到 1280x720
        val previewSize = selectBestSize(previewSizes, targetRatio, maxSize = Size(1280, 720), isPreview = true)
        // The preview size is the fallback for the YUV and JPEG sizes, so when the SDK lists
        // nothing all three streams share one size, with 1280x720 as the last fallback for the
        // preview.
        val frameSize = selectBestSize(yuvSizes, targetRatio, maxSize = previewSize, isPreview = true)
        // Capture passes isPreview false, so it may get a larger size whose ratio does not match
        // the target.
        val captureSize = selectBestSize(captureSizes, targetRatio, maxSize = previewSize)

        // The resolution listener below fires on the calling thread before the device opens, and
        // it reports the preview size, not the frame or capture size.
        LogUtil.MLogger.d(
            "[XiaomiCamera] openCamera: targetRatio=$targetRatio, previewSize=$previewSize, yuvSize=$frameSize, captureSize=$captureSize"
        )

        // 回调选定的预览分辨率
        mResolutionListener?.onResolutionSelected(previewSize.width, previewSize.height)

        mFrameReader?.close()
        // acquireLatestImage discards older queued frames, so each delivered frame is the newest
        // one available.
        mFrameReader =
            ImageReader.newInstance(frameSize.width, frameSize.height, ImageFormat.YUV_420_888, 3)
                .also { reader ->
                    reader.setOnImageAvailableListener(
                        { r ->
                            val acquiredImage: Image? = try {
                                // acquireLatestImage throws IllegalStateException when all three
                                // images are already acquired, which happens while the frame
                                // callback keeps frames open; the frame is dropped instead.
                                r.acquireLatestImage()
                            } catch (e: IllegalStateException) {
                                // 获取失败时丢弃此帧
                                LogUtil.MLogger.e("[XiaomiCamera] acquireLatestImage failed, skipping frame Exception: ${e.message}")
                                null
                            }
                            if (acquiredImage == null) return@setOnImageAvailableListener
                            // Ownership of the image passes to the callback, which must call close
                            // on the CameraFrame; with no callback the image is closed here so the
                            // reader does not fill up.
                            val cb = mFrameCallback
                            if (cb != null) {
                                cb.onFrameAvailable(
                                    object : ICameraService.CameraFrame {
                                        override val width: Int
                                            get() = acquiredImage.width
                                        override val height: Int
                                            get() = acquiredImage.height
                                        override val image: Image = acquiredImage
                                        // Computed on every read, so it reflects mTargetRotation
                                        // when the consumer asks, not when the frame was captured.
                                        override val rotationDegrees: Int
                                            get() = this@XiaomiCameraService
                                                .getFrameRotationDegrees()

                                        override fun close() {
                                            acquiredImage.close()
                                        }
                                    }
                                )
                            } else {
                                acquiredImage.close()
                            }
                        },
                        mBackgroundHandler
                    )
                }

        mStillImageReader?.close()
        // Its listener is installed by each takePicture call, not here.
        mStillImageReader = ImageReader.newInstance(captureSize.width, captureSize.height, ImageFormat.JPEG, 2)

        try {
            mMiCamera.openCamera(
                cameraId,
                object : CameraDevice.StateCallback() {
                    // Runs on mBackgroundHandler; only an onOpened whose token still matches
                    // installs the device and builds the session.
                    override fun onOpened(camera: CameraDevice) {
                        // Token 校验：如果在相机打开期间已有新的 openCamera 调用，
                        // 则此回调属于过期请求，立即 close 掉
                        if (mOpenToken != token) {
                            LogUtil.MLogger.d(
                                "[XiaomiCamera] openCamera: onOpened, token mismatch ($mOpenToken != $token), closing leaked camera"
                            )
                            camera.close()
                            return
                        }
                        LogUtil.MLogger.d("[XiaomiCamera] openCamera: onOpened, camera=$camera")
                        mCameraDevice = camera
                        startPreviewSession(previewSize)
                    }

                    override fun onDisconnected(camera: CameraDevice) {
                        // 过期请求的断开回调同样直接 close 并跳过
                        if (mOpenToken != token) {
                            LogUtil.MLogger.d(
                                "[XiaomiCamera] openCamera: onDisconnected, token mismatch ($mOpenToken != $token), skip"
                            )
                            camera.close()
                            return
                        }
                        LogUtil.MLogger.d("[XiaomiCamera] openCamera: onDisconnected")
                        // closeCamera clears the token as well, so any later callback from this
                        // same open falls into the mismatch branch.
                        closeCamera()
                    }

                    override fun onError(camera: CameraDevice, error: Int) {
                        // 打开失败的过期回调同样应被丢弃
                        if (mOpenToken != token) {
                            LogUtil.MLogger.d(
                                "[XiaomiCamera] openCamera: onError, token mismatch ($mOpenToken != $token), code=$error, skip"
                            )
                            camera.close()
                            return
                        }
                        LogUtil.MLogger.e("[XiaomiCamera] openCamera: onError, code=$error")
                        closeCamera()
                    }
                },
                mBackgroundHandler
            )
        } catch (e: Exception) {
            // A synchronous failure from the SDK's openCamera is only printed; the new readers and
            // the token stay set and no listener is told.
            e.printStackTrace()
        }
    }

    /**
     * A size matches when its width/height ratio or the inverse is within 0.05 of targetRatio, so
     * portrait and landscape lists both work. Preview takes the largest matching area, else the
     * largest overall. Capture takes the largest overall whenever it is strictly larger than the
     * best match. maxSize is returned only for a null or empty list and does not cap the result.
     * Example, target 0.75 with 1920x1080 and 1440x1080: preview gets 1440x1080, capture gets
     * 1920x1080 since 2073600 > 1555200.
     */
    private fun selectBestSize(sizes: List<Size>?, targetRatio: Float, maxSize: Size, isPreview: Boolean = false): Size {
        val safeSizes = sizes ?: emptyList()
        if (safeSizes.isEmpty()) {
            return maxSize
        }

        val matchingSizes =
            safeSizes.filter {
                val ratio = it.width.toFloat() / it.height.toFloat()
                abs(ratio - targetRatio) < 0.05f || abs((1f / ratio) - targetRatio) < 0.05f
            }

        val matchingMax = matchingSizes.maxByOrNull { it.width * it.height }
        val globalMax = safeSizes.maxByOrNull { it.width * it.height }

        // 优先选择比率匹配的规格，除非全局最大的规格面积更大（针对拍照 Capture 流）
        if (!isPreview && globalMax != null && matchingMax != null) {
            if (globalMax.width * globalMax.height > matchingMax.width * matchingMax.height) {
                LogUtil.MLogger.d(
                    "[XiaomiCamera] selectBestSize(Capture): maxAvailable ($globalMax) is larger than maxMatched ($matchingMax), choosing maxAvailable for better quality."
                )
                return globalMax
            }
        }

        // With no ratio match at all, the largest size is used regardless of its ratio.
        return matchingMax ?: globalMax ?: maxSize
    }

    /**
     * Called from onOpened on the background thread. It snapshots the token, builds the output
     * list and asks the SDK for a session; onConfigured then creates the repeating preview
     * request. A missing device or SurfaceTexture ends the call silently.
     */
    private fun startPreviewSession(previewSize: Size) {
        val tokenSnapshot = mOpenToken
        LogUtil.MLogger.d("[XiaomiCamera] startPreviewSession: size=$previewSize")
        val camera = mCameraDevice ?: return
        val textureSource = mPreviewSurfaceTexture ?: return

        try {
            // Session outputs need a size the camera supports, so the texture's buffer size is set
            // to the chosen preview size before it is wrapped in a Surface.
            textureSource.setDefaultBufferSize(previewSize.width, previewSize.height)
            val previewSurface = Surface(textureSource)

            val surfaces = mutableListOf<Surface>()
            surfaces.add(previewSurface)

            // 始终将 JPEG stillReader 加入 Session
            mStillImageReader?.surface?.let { surfaces.add(it) }

            // Outputs are fixed when the session is created, which is why toggling analysis
            // reopens the camera rather than adding the reader later.
            if (mAnalysisEnabled) {
                mFrameReader?.surface?.let {
                    LogUtil.MLogger.d(
                        "[XiaomiCamera] startPreviewSession: adding YUV FrameReader surface because analysis is enabled"
                    )
                    surfaces.add(it)
                }
            }

            // The executor posts the SDK's session callbacks onto mBackgroundHandler so they are
            // serialized with the device callbacks.
            mMiCamera.createCaptureSession(
                65290,
                camera,
                1,
                0,
                surfaces,
                { runnable -> mBackgroundHandler.post(runnable) },
                object : CameraCaptureSession.StateCallback() {
                    // A session from an earlier open or a replaced device is closed here, so only
                    // the current open installs mCaptureSession.
                    override fun onConfigured(session: CameraCaptureSession) {
                        // 校验 token 和 device 一致性，丢弃过期会话的晚到回调
                        if (mOpenToken != tokenSnapshot || mCameraDevice != camera) {
                            LogUtil.MLogger.d(
                                "[XiaomiCamera] onConfigured: token mismatch or device changed, skip"
                            )
                            session.close()
                            return
                        }
                        LogUtil.MLogger.d("[XiaomiCamera] onConfigured: session ready")
                        // Published before the request exists; updatePreview still returns early
                        // until mPreviewRequestBuilder is set below.
                        mCaptureSession = session
                        try {
                            try {
                                mPreviewRequestBuilder =
                                    camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                            } catch (e: IllegalStateException) {
                                // 已在 configure 期间被关闭，直接返回，不视为错误
                                LogUtil.MLogger.d("[XiaomiCamera] onConfigured: device was already closed, skip")
                                session.close()
                                return
                            }
                            // The preview request targets the preview surface and, with analysis,
                            // the YUV reader; the JPEG reader is left to still requests.
                            mPreviewRequestBuilder?.addTarget(previewSurface)
                            if (mAnalysisEnabled) {
                                mFrameReader?.surface?.let {
                                    mPreviewRequestBuilder?.addTarget(it)
                                }
                            }

                            LogUtil.MLogger.d(
                                "[XiaomiCamera] onConfigured: applyCommonParam for preview"
                            )
                            // SDK defaults go on first, so the values written by updatePreview are
                            // applied after them.
                            mMiCamera.applyCommonParam(mPreviewRequestBuilder)

                            // Starts the repeating request with the zoom, exposure and flash
                            // values stored so far, including any set before the session existed.
                            updatePreview()

                            // 切换到主线程回调
                            android.os.Handler(context.mainLooper).post {
                                mCameraOpenedListener?.onCameraOpened()
                            }

                            LogUtil.MLogger.d("[XiaomiCamera] onConfigured: preview started successfully")
                        } catch (e: Exception) {
                            // 其它异常只记录日志
                            LogUtil.MLogger.e("[XiaomiCamera] onConfigured: exception Exception: ${e.message}")
                        }
                    }

                    // The device stays open without a session until a later closeCamera or
                    // openCamera releases it.
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        // configure 失败只记录日志
                        LogUtil.MLogger.e("[XiaomiCamera] onConfigureFailed")
                    }
                }
            )
        } catch (e: IllegalStateException) {
            // CameraDevice 已被关闭
            LogUtil.MLogger.e("[XiaomiCamera] startPreviewSession: CameraDevice was already closed Exception: ${e.message}")
            // Covers a device closed between onOpened and session creation; closeCamera then
            // resets all state, the token included.
            closeCamera()
        } catch (e: Exception) {
            // 其他异常记录后关闭相机
            LogUtil.MLogger.e("[XiaomiCamera] startPreviewSession: Error starting preview session Exception: ${e.message}")
            closeCamera()
        }
    }

    override fun setOnResolutionSelectedListener(
        listener: ICameraService.OnResolutionSelectedListener?
    ) {
        mResolutionListener = listener
    }

    override fun setOnCameraOpenedListener(listener: ICameraService.OnCameraOpenedListener?) {
        mCameraOpenedListener = listener
    }

    /**
     * No-op when unchanged. With a device open the camera is reopened so the session gains or
     * drops the YUV output; otherwise the value waits for the next openCamera.
     */
    override fun setAnalysisEnabled(enabled: Boolean) {
        if (mAnalysisEnabled == enabled) return
        mAnalysisEnabled = enabled
        LogUtil.MLogger.d("[XiaomiCamera] setAnalysisEnabled: $enabled")
        if (mCameraDevice != null) {
            closeCamera()
            openCamera(mCurrentLensFacing)
        }
    }

    /**
     * Sizes are chosen only in openCamera, so a ratio change reopens an open camera; with no
     * device it waits for the next open.
     */
    override fun setAspectRatio(ratio: RatioType) {
        if (mCurrentRatio != ratio) {
            mCurrentRatio = ratio
            if (mCameraDevice != null) {
                closeCamera()
                openCamera(mCurrentLensFacing)
            }
        }
    }

    /**
     * updatePreview only turns the flash off in preview, so the stored value takes effect at the
     * next takePicture.
     */
    override fun setFlashEnabled(enabled: Boolean) {
        mFlashEnabled = enabled
        updatePreview()
    }

    /**
     * Stored only; the next startPreviewSession reads it, so a texture set after the session
     * exists has no effect until the camera is reopened.
     */
    override fun setPreviewSurface(surfaceTexture: SurfaceTexture) {
        this.mPreviewSurfaceTexture = surfaceTexture
    }

    /**
     * Expects a Surface.ROTATION_* constant; any other value counts as 0 degrees in
     * getFrameRotationDegrees.
     */
    override fun setTargetRotation(rotation: Int) {
        mTargetRotation = rotation
    }

    /**
     * Clamped against the current range, which is the default 1..10 before any open; opening
     * re-clamps it. Example: 15 against a range of 0.6..10 stores 10.
     */
    override fun setZoomRatio(ratio: Float) {
        mCurrentZoom = ratio.coerceIn(mMinZoomRatio, mMaxZoomRatio)
        LogUtil.MLogger.d("[XiaomiCamera] setZoomRatio: requested=$ratio, applied=$mCurrentZoom")
        updatePreview()
    }

    override fun getZoomRatio(): Float = mCurrentZoom

    override val minZoomRatio: Float
        get() = mMinZoomRatio

    override val maxZoomRatio: Float
        get() = mMaxZoomRatio

    override fun getExposureCompensation(): Int = mCurrentExposureCompensation

    override val minExposureCompensation: Int get() = mMinExposureCompensation

    override val maxExposureCompensation: Int get() = mMaxExposureCompensation

    /**
     * Clamped the same way; without camera characteristics the range is 0..0, so every value
     * becomes 0.
     */
    override fun setExposureCompensation(compensation: Int) {
        mCurrentExposureCompensation = compensation.coerceIn(mMinExposureCompensation, mMaxExposureCompensation)
        updatePreview()
    }

    override fun setFrameCallback(callback: ICameraService.FrameCallback?) {
        this.mFrameCallback = callback
    }

    override fun supportsFrameAnalysis(): Boolean = true

    /**
     * 当前显示旋转对应的角度
     */
    @Suppress("DEPRECATION")
    private fun getDisplayRotationDegrees(): Int {
        // API 30 and later ask the context's display first and fall back to the window manager; an
        // exception or an unknown rotation gives 0.
        val rotation =
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    context.display?.rotation
                        ?: (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.rotation
                        ?: 0
                } else {
                    (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.rotation
                        ?: 0
                }
            } catch (e: Exception) {
                0
            }
        return when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    /**
     * FrameHandling 回调中的 rotationDegrees，组合目标旋转与传感器偏角
     */
    private fun getFrameRotationDegrees(): Int {
        // Example: sensor 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0 in the subtracting
        // branch and (90 + 90) % 360 = 180 when mCurrentLensFacing is 1; the + 360 keeps the
        // subtracting result non-negative.
        val displayRotation =
            when (mTargetRotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
        // 前置与后置的符号方向通常翻转
        return if (mCurrentLensFacing == 1) {
            (mSensorOrientation + displayRotation) % 360
        } else {
            (mSensorOrientation - displayRotation + 360) % 360
        }
    }

    /**
     * 供给 JPEG_ORIENTATION 的角偏量，与帧旋转角一致。
     */
    private fun getJpegOrientation(): Int = getFrameRotationDegrees()

    /**
     * The builder is nulled first, so updatePreview stops issuing requests during teardown. Each
     * close is wrapped separately so one failure does not skip the rest. The readers are closed
     * after the session and the device that feed them. mOpenToken is cleared, so an open still in
     * flight closes its device when it arrives.
     */
    override fun closeCamera() {
        LogUtil.MLogger.d("[XiaomiCamera] closeCamera")
        mOpenToken = 0
        // 先将 mPreviewRequestBuilder 置 null，阻止 updatePreview() 在 close 期间触发新请求
        mPreviewRequestBuilder = null

        try {
            mCaptureSession?.close()
        } catch (e: Exception) {
            // ignore
        }
        mCaptureSession = null

        try {
            mCameraDevice?.close()
        } catch (e: Exception) {
            // ignore
        }
        mCameraDevice = null

        try {
            mFrameReader?.close()
        } catch (e: Exception) {
            // ignore
        }
        mFrameReader = null

        try {
            mStillImageReader?.close()
        } catch (e: Exception) {
            // ignore
        }
        mStillImageReader = null

        // With characteristics gone, hasFlashUnit returns false and focusAt returns early until
        // the next open.
        mCameraCharacteristics = null
    }

    /**
     * Maps a tap in view coordinates onto the sensor's active array and runs one AF trigger. It
     * needs a session, a preview builder and characteristics, and returns quietly without them or
     * for a zero-sized view. AF and AE regions are set only when the camera reports at least one
     * region for each.
     */
    override fun focusAt(x: Float, y: Float, viewWidth: Int, viewHeight: Int) {
        val session = mCaptureSession ?: return
        val builder = mPreviewRequestBuilder ?: return
        val characteristics = mCameraCharacteristics ?: return

        if (viewWidth <= 0 || viewHeight <= 0) return

        try {
            val activeArraySize =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                    ?: return
            val afSupported = (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0) > 0
            val aeSupported = (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0) > 0

            val targetRect = buildMeteringRect(x, y, viewWidth, viewHeight, activeArraySize)

            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            if (afSupported) {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(targetRect))
            }
            if (aeSupported) {
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(targetRect))
            }
            builder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_START
            )

            // The single capture carries AF_TRIGGER_START; the trigger is then set back to IDLE so
            // the repeating request reissued by updatePreview does not retrigger on every frame,
            // while the regions stay on the builder.
            session.capture(builder.build(), null, mBackgroundHandler)

            builder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_IDLE
            )
            updatePreview()
        } catch (e: Exception) {
            LogUtil.MLogger.e("[XiaomiCamera] focusAt failed Exception: ${e.message}")
        }
    }

    /**
     * Builds a square of 12% of the shorter active-array side, at least 100 pixels, centred on the
     * tap and shifted to stay inside the array. Example: a 4000x3000 array at the origin and a tap
     * at the centre of a 1080x1920 view give centre (2000, 1500), side 360, and a rectangle at
     * (1820, 1320) of 360x360. A tap at (0, 0) pulls the corner to (0, 0).
     */
    private fun buildMeteringRect(
        x: Float,
        y: Float,
        viewWidth: Int,
        viewHeight: Int,
        activeArraySize: Rect
    ): MeteringRectangle {
        val normalizedX = (x / viewWidth).coerceIn(0f, 1f)
        val normalizedY = (y / viewHeight).coerceIn(0f, 1f)
        val centerX = (activeArraySize.left + activeArraySize.width() * normalizedX).toInt()
        val centerY = (activeArraySize.top + activeArraySize.height() * normalizedY).toInt()
        val width = (minOf(activeArraySize.width(), activeArraySize.height()) * 0.12f).toInt()
        val boundedWidth = width.coerceAtLeast(100)
        val left = (centerX - boundedWidth / 2).coerceIn(activeArraySize.left, activeArraySize.right - boundedWidth)
        val top = (centerY - boundedWidth / 2).coerceIn(activeArraySize.top, activeArraySize.bottom - boundedWidth)
        return MeteringRectangle(
            left,
            top,
            minOf(boundedWidth, activeArraySize.width()),
            minOf(boundedWidth, activeArraySize.height()),
            MeteringRectangle.METERING_WEIGHT_MAX - 1
        )
    }

    /**
     * Rebuilds and reissues the repeating preview request from the stored zoom, exposure and 3A
     * settings. It does nothing until onConfigured has set both session and builder, or after
     * closeCamera. Every setter calls it, so it can run on the caller's thread as well as on the
     * background thread.
     */
    private fun updatePreview() {
        try {
            val session = mCaptureSession ?: return
            val builder = mPreviewRequestBuilder ?: return
            // 若 mCameraDevice 已被外部 closeCamera 置 null，或 CameraDevice 已不再关联该 session，
            // 则跳过此次预览更新，避免触发 CameraDevice already closed 异常
            val device = mCameraDevice ?: return
            // A session created for an earlier device can outlive a reopen; comparing devices
            // keeps new requests off it.
            if (device != session.device) {
                LogUtil.MLogger.d("[XiaomiCamera] updatePreview: session device mismatch, skip")
                return
            }
            LogUtil.MLogger.d(
                "[XiaomiCamera] updatePreview: zoom=$mCurrentZoom, flash=$mFlashEnabled, exposure=$mCurrentExposureCompensation"
            )

            applyPreview3A(builder)
            // CONTROL_ZOOM_RATIO exists only from API 30, so on older versions the stored zoom is
            // not sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, mCurrentZoom)
            }

            // Preview asks for MFNR and HDR off while takePicture turns them on for the still
            // request; with analysis enabled neither call is made.
            if (mMfnrSupported && !mAnalysisEnabled) {
                try {
                    mMiCamera.applyMFNR(builder, false)
                } catch (e: Exception) {
                    LogUtil.MLogger.e("[XiaomiCamera] updatePreview: applyMFNR(false) failed Exception: ${e.message}")
                }
            }

            // The HDR support check is repeated on every update, and a failure counts as
            // unsupported.
            val hdrSupported =
                try {
                    mMiCamera.isAlgoSupported(
                        65290,
                        mCurrentCameraId,
                        1
                    )
                } catch (e: Exception) {
                    false
                }

            try {
                if (hdrSupported && !mAnalysisEnabled) {
                    mMiCamera.applyHDR(builder, false)
                }
            } catch (e: Exception) {
                LogUtil.MLogger.e("[XiaomiCamera] updatePreview: applyHDR(false) failed Exception: ${e.message}")
            }
            session.setRepeatingRequest(builder.build(), null, mBackgroundHandler)
        } catch (e: IllegalStateException) {
            // CameraDevice 在检查与调用之间被关闭（竞态），记录日志
            LogUtil.MLogger.e("[XiaomiCamera] updatePreview: device already closed Exception: ${e.message}")
        } catch (e: Exception) {
            LogUtil.MLogger.e("[XiaomiCamera] updatePreview Exception: ${e.message}")
        }
    }

    /**
     * 预览流：连续对焦、自动曝光加曝光补偿，有闪光灯时关闭闪光。
     */
    private fun applyPreview3A(builder: CaptureRequest.Builder) {
        builder.set(
            CaptureRequest.CONTROL_AF_MODE,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mCurrentExposureCompensation)
        if (hasFlashUnit()) {
             builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
        }
    }

    /**
     * 拍照流：自动曝光加曝光补偿；开启闪光且有闪光灯时由自动曝光在拍照时闪光，否则关闭闪光。
     */
    private fun applyStillCaptureFlash(builder: CaptureRequest.Builder) {
        // Sets AE on with compensation. When a flash exists and mFlashEnabled is true, AE fires
        // the flash for the still capture and exposes for it; otherwise FLASH_MODE is OFF.
        if (!hasFlashUnit()) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mCurrentExposureCompensation)
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
            return
        }

        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mCurrentExposureCompensation)
        if (mFlashEnabled) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
        } else {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
        }
    }

    /**
     * False when no camera is open, because closeCamera clears the characteristics, or when
     * FLASH_INFO_AVAILABLE is absent.
     */
    private fun hasFlashUnit(): Boolean {
        return mCameraCharacteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
    }

    /**
     * Picks the range in order: the SDK's SAT zoom range, then CONTROL_ZOOM_RATIO_RANGE on API 30
     * and later, then 1 up to SCALER_AVAILABLE_MAX_DIGITAL_ZOOM. Without characteristics or on an
     * exception it uses 1..10. The lower bound is at least 0.1 and the upper at least the lower,
     * so the final clamp never sees an empty range. Example: a SAT range of 0.6..60 is kept and a
     * stored zoom of 80 becomes 60.
     */
    private fun updateZoomCapabilities() {
        val characteristics = mCameraCharacteristics
        if (characteristics == null) {
            mMinZoomRatio = 1f
            mMaxZoomRatio = 10f
            mCurrentZoom = mCurrentZoom.coerceIn(mMinZoomRatio, mMaxZoomRatio)
            return
        }

        // The SAT range is tried for every camera, not only in SAT mode; a failure here falls
        // through to the standard keys.
        val satRange = try { mMiCamera.getSATZoomRange(characteristics) } catch (e: Exception) { null }
        try {
            if (satRange != null) {
                mMinZoomRatio = satRange.lower.coerceAtLeast(0.1f)
                mMaxZoomRatio = satRange.upper.coerceAtLeast(mMinZoomRatio)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val zoomRange = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
                if (zoomRange != null) {
                    mMinZoomRatio = zoomRange.lower.coerceAtLeast(0.1f)
                    mMaxZoomRatio = zoomRange.upper.coerceAtLeast(mMinZoomRatio)
                } else {
                    val maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
                    mMinZoomRatio = 1f
                    mMaxZoomRatio = maxDigitalZoom.coerceAtLeast(1f)
                }
            } else {
                val maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
                mMinZoomRatio = 1f
                mMaxZoomRatio = maxDigitalZoom.coerceAtLeast(1f)
            }
        } catch (error: Exception) {
            LogUtil.MLogger.e("[XiaomiCamera] updateZoomCapabilities failed Exception: ${error.message}")
            mMinZoomRatio = 1f
            mMaxZoomRatio = 10f
        }

        mCurrentZoom = mCurrentZoom.coerceIn(mMinZoomRatio, mMaxZoomRatio)
        LogUtil.MLogger.d(
            "[XiaomiCamera] updateZoomCapabilities: sat=$mUsingSat, min=$mMinZoomRatio, max=$mMaxZoomRatio"
        )
    }

    /**
     * Reads CONTROL_AE_COMPENSATION_RANGE; a missing range or a failure leaves 0..0. Example: a
     * range of -12..12 keeps a stored 3 and turns 20 into 12.
     */
    private fun updateExposureCapabilities() {
        val characteristics = mCameraCharacteristics
        if (characteristics == null) {
            mMinExposureCompensation = 0
            mMaxExposureCompensation = 0
            mCurrentExposureCompensation = 0
            return
        }

        try {
            val range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
            mMinExposureCompensation = range?.lower ?: 0
            mMaxExposureCompensation = range?.upper ?: 0
            mCurrentExposureCompensation = mCurrentExposureCompensation.coerceIn(mMinExposureCompensation, mMaxExposureCompensation)
            LogUtil.MLogger.d(
                "[XiaomiCamera] updateExposureCapabilities: min=$mMinExposureCompensation, max=$mMaxExposureCompensation"
            )
        } catch (error: Exception) {
            LogUtil.MLogger.e("[XiaomiCamera] updateExposureCapabilities failed Exception: ${error.message}")
            mMinExposureCompensation = 0
            mMaxExposureCompensation = 0
            mCurrentExposureCompensation = 0
        }
    }

    /**
     * 通过 JPEG stillReader 拍照，结果经 callback 返回，失败时回调 null
     */
    override fun takePicture(callback: (ICameraService.PhotoCaptureResult?) -> Unit) {
        // The still request targets only the JPEG reader; the repeating preview is stopped, one
        // capture runs, and the preview restarts from onCaptureCompleted or onCaptureFailed. The
        // JPEG reaches the caller from the reader's listener, separately from the capture
        // callback.
        LogUtil.MLogger.d(
            "[XiaomiCamera] takePicture: start, zoom=$mCurrentZoom, mfnr=$mMfnrSupported, flash=$mFlashEnabled"
        )
        // Every result, null included, reaches the caller on the main thread.
        val resultCallback = callback
        // Shadowing the parameter makes every later use of callback in this method refer to this
        // wrapper.
        val callback: (ICameraService.PhotoCaptureResult?) -> Unit = { result -> Handler(context.mainLooper).post { resultCallback(result) } }
        // A missing device, session, JPEG reader or preview builder returns early with a null
        // result.
        val device = mCameraDevice
        if (device == null) { LogUtil.MLogger.d("[XiaomiCamera] takePicture: device is null, abort"); callback(null); return }
        val session = mCaptureSession
        if (session == null) { LogUtil.MLogger.d("[XiaomiCamera] takePicture: session is null, abort"); callback(null); return }
        val stillReader = mStillImageReader
        if (stillReader == null) { LogUtil.MLogger.d("[XiaomiCamera] takePicture: stillReader is null, abort"); callback(null); return }
        val previewBuilder = mPreviewRequestBuilder
        if (previewBuilder == null) { LogUtil.MLogger.d("[XiaomiCamera] takePicture: previewRequestBuilder is null, abort"); callback(null); return }

        // Uses the device, session and reader checked above; any exception inside is logged and
        // reported as a null result.
        val executeCapture: () -> Unit = {
            try {
                val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
                builder.addTarget(stillReader.surface)

                LogUtil.MLogger.d("[XiaomiCamera] takePicture: applyCommonParam")
                // SDK defaults first, then zoom, exposure, flash and the MFNR and HDR choice, so
                // the later settings are applied after them.
                mMiCamera.applyCommonParam(builder)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, mCurrentZoom)
                }

                builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mCurrentExposureCompensation)
                applyStillCaptureFlash(builder)

                if (mMfnrSupported && !mAnalysisEnabled) {
                    try { LogUtil.MLogger.d("[XiaomiCamera] takePicture: applyMFNR(true)"); mMiCamera.applyMFNR(builder, true) }
                    catch (e: Exception) { LogUtil.MLogger.e("[XiaomiCamera] takePicture: applyMFNR failed Exception: ${e.message}") }
                } else {
                    LogUtil.MLogger.d("[XiaomiCamera] takePicture: skip applyMFNR (mfnr=$mMfnrSupported, analysis=$mAnalysisEnabled)")
                }

                val hdrSupported = try { mMiCamera.isAlgoSupported(65290, mCurrentCameraId, 1) } catch (e: Exception) { false }
                try {
                    if (hdrSupported && !mAnalysisEnabled) { LogUtil.MLogger.d("[XiaomiCamera] takePicture: applyHDR(true)"); mMiCamera.applyHDR(builder, true) }
                    else LogUtil.MLogger.d("[XiaomiCamera] takePicture: HDR not supported or analysis enabled, skip applyHDR")
                } catch (e: Exception) { LogUtil.MLogger.e("[XiaomiCamera] takePicture: applyHDR failed Exception: ${e.message}") }

                // Maximum JPEG quality; the orientation follows mTargetRotation at the moment the
                // request is built.
                builder.set(CaptureRequest.JPEG_QUALITY, 100.toByte())
                val orientation = getJpegOrientation()
                builder.set(CaptureRequest.JPEG_ORIENTATION, orientation)
                LogUtil.MLogger.d("[XiaomiCamera] takePicture: jpegOrientation=$orientation, sending capture request")

                // Replaces any earlier listener on this reader. The listener runs on
                // mBackgroundHandler.
                stillReader.setOnImageAvailableListener({ r ->
                    LogUtil.MLogger.d("[XiaomiCamera] takePicture: onImageAvailable")
                    val image = r.acquireLatestImage()
                    if (image == null) {
                        LogUtil.MLogger.d("[XiaomiCamera] takePicture: acquireLatestImage returned null")
                        return@setOnImageAvailableListener
                    }
                    // A JPEG Image has a single plane holding the compressed bytes, so plane 0 is
                    // copied whole before the image is closed.
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    LogUtil.MLogger.d("[XiaomiCamera] takePicture: got JPEG bytes, size=${bytes.size}")
                    // EXIF is parsed from the copied bytes; a parse failure yields an empty map.
                    val exifAttributes = extractExifAttributes(bytes)
                    callback(ICameraService.PhotoCaptureResult(bytes, exifAttributes, 0))
                    image.close()
                }, mBackgroundHandler)

                // Preview requests stop while the still is captured; both capture callbacks
                // restart them through updatePreview.
                session.stopRepeating()
                session.capture(builder.build(), object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureStarted(s: CameraCaptureSession, r: CaptureRequest, t: Long, f: Long) { LogUtil.MLogger.d("[XiaomiCamera] onCaptureStarted") }
                    override fun onCaptureCompleted(s: CameraCaptureSession, r: CaptureRequest, result: TotalCaptureResult) { LogUtil.MLogger.d("[XiaomiCamera] onCaptureCompleted"); updatePreview() }
                    // A failed capture restarts the preview and reports null; the reader's
                    // listener stays installed until the next takePicture replaces it.
                    override fun onCaptureFailed(s: CameraCaptureSession, r: CaptureRequest, failure: CaptureFailure) {
                        LogUtil.MLogger.e("[XiaomiCamera] onCaptureFailed reason=${failure.reason}")
                        updatePreview()
                        callback(null)
                    }
                }, mBackgroundHandler)
            } catch (e: Exception) {
                LogUtil.MLogger.e("[XiaomiCamera] executeCapture error: ${e.message}")
                callback(null)
            }
        }

        try {
            if (mFlashEnabled && hasFlashUnit()) {
                executeCapture()
            } else {
                executeCapture()
            }
        } catch (e: Exception) {
            LogUtil.MLogger.e("[XiaomiCamera] takePicture error: ${e.message}")
            callback(null)
        }
    }

    /**
     * Opens the JPEG bytes with ExifInterface and copies each tag in EXIF_TAGS_TO_PRESERVE that
     * has a value; any exception, such as bytes with no readable header, returns an empty map.
     */
    private fun extractExifAttributes(bytes: ByteArray): Map<String, String> {
        return runCatching {
            val source = ExifInterface(ByteArrayInputStream(bytes))
            buildMap {
                for (tag in EXIF_TAGS_TO_PRESERVE) {
                    val value = source.getAttribute(tag)
                    if (value != null) {
                        put(tag, value)
                    }
                }
            }
        }.getOrDefault(emptyMap())
    }
}
