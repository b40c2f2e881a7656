/*
 * Implements the camera service on CameraKit. openCamera picks a camera id by lens facing, reads
 * that sensor's orientation, and asks CameraKit to create a normal mode on a dedicated background
 * thread. When the mode reports configured, it is stored, the frame listener is attached, and the
 * opened listener is notified on the main thread. Frames and photo data arrive on the background
 * handler, while picture callbacks run on the main thread. Output rotation is derived from the
 * sensor orientation, the target rotation and the lens facing, so openCamera and setTargetRotation
 * feed every rotation value reported.
 */
package com.obrilix.doka.camerasdk.huawei

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface

import androidx.exifinterface.media.ExifInterface

import com.huawei.camerakit.api.CameraKit
import com.huawei.camerakit.api.Mode
import app.camerakit.callback.ModeStateListener
import app.camerakit.callback.PhotoDataCallback

import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.library.util.LogUtil

import java.io.ByteArrayInputStream

/**
 * ICameraService built on the vendor CameraKit. CameraManager is used only to read the sensor
 * orientation.
 */
class HuaweiCameraService(private val context: Context) : ICameraService {

  private val TAG = "HuaweiCameraService"

  private var mCameraKit: CameraKit? = null
  private var mCameraManager: CameraManager? = null
  private var mSelectedPreviewSize = Size(1280, 720)
  private var mCurrentRatio = RatioType.RATIO_3_4

  /**
   * The thread is started here, so its looper exists when mBackgroundHandler is built on the next
   * line; this field order matters.
   */
  private val mBackgroundThread = HandlerThread("HuaweiCameraThread").apply { start() }
  private val mBackgroundHandler = Handler(mBackgroundThread.looper)

  private var mCurrentMode: Mode? = null
  private var mPreviewSurfaceTexture: SurfaceTexture? = null
  private var mPreviewSurface: Surface? = null
  /**
   * Holds a Surface.ROTATION_* constant, not degrees; getOutputRotationDegrees converts it.
   */
  private var mTargetRotation: Int = Surface.ROTATION_0
  private var mSensorOrientation: Int = 0
  /**
   * 1 is treated as the front camera; any other value uses the back-camera rotation formula.
   */
  private var mCurrentLensFacing: Int = 0
  private var mFrameCallback: ICameraService.FrameCallback? = null
  private var mCameraOpenedListener: ICameraService.OnCameraOpenedListener? = null
  private var mResolutionListener: ICameraService.OnResolutionSelectedListener? = null
  /**
   * Cleared after one delivery, so a stored callback fires at most once.
   */
  private var mTakePictureCallback: ((ICameraService.PhotoCaptureResult?) -> Unit)? = null

  private var mFrameImageReader: ImageReader? = null

  private var mFlashEnabled: Boolean = false

  private var mCurrentZoom: Float = 1.0f

  /**
   * Must run before openCamera, which returns silently while mCameraKit is null; isAvailable
   * creates the kit lazily but not the CameraManager.
   */
  override fun initialize() {
    mCameraKit = CameraKit.getInstance(context)
    mCameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    LogUtil.MLog.d(TAG, "initialize: CameraKit and CameraManager ready")
  }

  @SuppressLint("MissingPermission")
  override fun openCamera(lensFacing: Int) {
    if (mCameraKit == null) return
    val cameraIds = mCameraKit!!.cameraIdList!!
    // With no cameras it returns without notifying any listener.
    if (cameraIds.isEmpty()) {
      return
    }

    // This is stored even when no second id exists, so a front request on a single-camera device
    // still uses the front rotation formula.
    mCurrentLensFacing = lensFacing
    // Facing 1 is the front camera, which is the second id when there is one
    val targetId = if (lensFacing == 1 && cameraIds.size > 1) {
      cameraIds[1]
    } else {
      cameraIds[0]
    }

    // A null manager yields 0; on an exception the assignment is skipped and the previous
    // orientation is kept.
    try {
      mSensorOrientation = mCameraManager?.getCameraCharacteristics(targetId)
        ?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    } catch (e: Exception) {
      LogUtil.MLog.e(TAG, "Get sensor orientation failed Exception: ${e.message}")
    }
    LogUtil.MLog.d(TAG, "openCamera: cameraId=$targetId, sensorOrientation=$mSensorOrientation")

    // CameraKit delivers these callbacks on mBackgroundHandler, so state is written on that
    // thread.
    val stateListener = object : ModeStateListener() {
      override fun onCreated(mode: Mode) {
      }

      override fun onConfigured(mode: Mode) {
        // The mode is stored before configureMode so that closeCamera can release it from here on.
        mCurrentMode = mode
        configureMode(mode)
        // The listener is read when the post runs, so a listener replaced in the meantime receives
        // the call.
        Handler(context.mainLooper).post {
          mCameraOpenedListener?.onCameraOpened()
        }
      }

      override fun onConfigureFailed(mode: Mode, errorCode: Int) {
        LogUtil.MLog.e(TAG, "Mode configure failed: $errorCode")
      }

      // This tears down on the background thread without telling any listener.
      override fun onFatalError(mode: Mode, errorCode: Int) {
        LogUtil.MLog.e(TAG, "Mode fatal error: $errorCode")
        closeCamera()
      }
    }

    // Mode creation is asynchronous; its outcome arrives only through stateListener.
    mCameraKit!!.createMode(targetId, Mode.Type.NORMAL_MODE, ModeStateListener.obtain(stateListener), mBackgroundHandler)
  }

  private fun configureMode(mode: Mode) {
    // When mFrameImageReader is null, no frame listener is attached.
    mFrameImageReader?.setOnImageAvailableListener({ reader ->
      val latestImage = try {
        // acquireLatestImage discards older queued images; an IllegalStateException is logged and
        // that frame is skipped.
        reader.acquireLatestImage()
      } catch (e: IllegalStateException) {
        LogUtil.MLog.e(TAG, "acquireLatestImage failed: ${e.message}")
        null
      } ?: return@setOnImageAvailableListener

      // A local copy keeps the null check and the call on the same callback if setFrameCallback
      // runs concurrently.
      val frameCallback = mFrameCallback
      if (frameCallback != null) {
        // The receiver owns the image and must call close(); rotationDegrees is recomputed on each
        // read, so it follows later rotation changes.
        frameCallback.onFrameAvailable(object : ICameraService.CameraFrame {
          override val image: Image
            get() = latestImage

          override val width: Int
            get() = latestImage.width

          override val height: Int
            get() = latestImage.height

          override val rotationDegrees: Int
            get() = getOutputRotationDegrees()

          override fun close() {
            latestImage.close()
          }
        })
      } else {
        // With no consumer, the image is closed at once to free its reader slot.
        latestImage.close()
      }
    }, mBackgroundHandler)
  }

  override fun setPreviewSurface(surfaceTexture: SurfaceTexture) {
    mPreviewSurfaceTexture = surfaceTexture
  }

  /**
   * Values other than the ROTATION_90/180/270 constants are treated as 0 degrees.
   */
  override fun setTargetRotation(rotation: Int) {
    mTargetRotation = rotation
  }

  private val mActionDataCallback = object : PhotoDataCallback() {
    override fun onImageAvailable(mode: Mode, streamType: Int, image: android.media.Image) {
      // Plane 0 is copied out before close(), because the buffer is no longer valid afterwards.
      val buffer = image.planes[0].buffer
      val data = ByteArray(buffer.remaining())
      buffer.get(data)
      image.close()

      // Delivery and clearing both happen on the main thread; if no callback is pending, nothing
      // is delivered.
      Handler(context.mainLooper).post {
        mTakePictureCallback?.invoke(
          ICameraService.PhotoCaptureResult(
            data,
            extractExifAttributes(data),
            getOutputRotationDegrees(),
          )
        )
        mTakePictureCallback = null
      }
    }
  }

  /**
   * Any parse failure yields an empty map, and tags absent from the image are dropped rather than
   * mapped to null.
   */
  private fun extractExifAttributes(data: ByteArray): Map<String, String> {
    return runCatching {
      val exifInterface = ExifInterface(ByteArrayInputStream(data))
      EXIF_TAGS_TO_PRESERVE.mapNotNull { tag ->
        exifInterface.getAttribute(tag)?.let { value -> tag to value }
      }.toMap()
    }.getOrDefault(emptyMap())
  }

  private fun getOutputRotationDegrees(): Int {
    // Example: for a back camera with sensor 90 and ROTATION_270, 90 − 270 = −180, which becomes
    // 180; for a front camera with sensor 270 and ROTATION_90, 270 + 90 = 360, which becomes 0.
    val deviceRotationDegrees = when (mTargetRotation) {
      Surface.ROTATION_90 -> 90
      Surface.ROTATION_180 -> 180
      Surface.ROTATION_270 -> 270
      else -> 0
    }
    val isFront = mCurrentLensFacing == 1
    val rawDegrees = if (isFront) {
      mSensorOrientation + deviceRotationDegrees
    } else {
      mSensorOrientation - deviceRotationDegrees
    }
    // Kotlin's % keeps the sign of the dividend, so adding 360 and taking % again maps negative
    // values into 0..359.
    return ((rawDegrees % 360) + 360) % 360
  }

  override fun takePicture(callback: (ICameraService.PhotoCaptureResult?) -> Unit) {
    // This replaces any earlier pending callback, which is then never invoked.
    mTakePictureCallback = callback
    if (mFlashEnabled) {
      mBackgroundHandler.postDelayed({
      }, 300)
    }
  }

  override fun getZoomRatio(): Float = mCurrentZoom

  override fun setZoomRatio(ratio: Float) {
    // The ratio is stored as given, without clamping to minZoomRatio..maxZoomRatio.
    mCurrentZoom = ratio
  }

  override val minZoomRatio: Float
    get() = 1.0f

  override val maxZoomRatio: Float
    get() = 10.0f

  /**
   * With the fixed range 1..10 this yields [1.0, 2.0]; a max of 60 would give [1.0, 2.0, 5.0]. The
   * final filter, distinct and sort drop out-of-range or repeated presets.
   */
  override val zoomRatioPresets: List<Float>
    get() {
      val presets = mutableListOf<Float>()
      val min = minZoomRatio
      val max = maxZoomRatio

      if (min < 1.0f) {
        presets.add(min)
      }
      presets.add(1.0f)

      if (max >= 50.0f) {
        presets.add(2.0f)
        presets.add(5.0f)
      } else if (max >= 30.0f) {
        presets.add(2.0f)
        presets.add(3.0f)
      } else if (max >= 2.0f) {
        presets.add(2.0f)
      }

      return presets.filter { it in min..max }
        .distinct()
        .sorted()
    }

  override fun setAspectRatio(ratio: RatioType) {
    // An unchanged ratio returns early.
    if (mCurrentRatio == ratio) return
    mCurrentRatio = ratio
  }

  override val isSatSupported: Boolean
    get() = false

  override fun setFlashEnabled(enabled: Boolean) {
    mFlashEnabled = enabled
    LogUtil.MLog.d(TAG, "setFlashEnabled: enabled=$enabled")
  }

  /**
   * Each field is nulled after release, so a second call only logs; this also runs from
   * onFatalError on the background thread.
   */
  override fun closeCamera() {
    mCurrentMode?.release()
    mCurrentMode = null
    mPreviewSurface?.release()
    mPreviewSurface = null
    mFrameImageReader?.close()
    mFrameImageReader = null
    LogUtil.MLog.d(TAG, "Camera closed and Mode released")
  }

  /**
   * It can be called before initialize; it is true only when CameraKit returns a non-null,
   * non-empty id list.
   */
  override fun isAvailable(): Boolean {
    if (mCameraKit == null) {
      mCameraKit = CameraKit.getInstance(context)
    }
    val cameraIds = mCameraKit?.cameraIdList
    return cameraIds?.isNotEmpty() == true
  }

  /**
   * Passing null clears the callback, and later frames are then closed unread.
   */
  override fun setFrameCallback(callback: ICameraService.FrameCallback?) {
    mFrameCallback = callback
  }

  override fun setOnCameraOpenedListener(listener: ICameraService.OnCameraOpenedListener?) {
    mCameraOpenedListener = listener
  }

  override fun setOnResolutionSelectedListener(listener: ICameraService.OnResolutionSelectedListener?) {
    mResolutionListener = listener
  }

  private companion object {
    /**
     * These tags are read from each captured photo into PhotoCaptureResult; their order does not
     * matter because the result is a map.
     */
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
