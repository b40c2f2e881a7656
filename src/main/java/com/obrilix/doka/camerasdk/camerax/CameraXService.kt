/*
 * Startup runs as a chain of futures: initialize waits for the camera provider, the provider
 * callback requests the extensions manager, and that callback marks the service ready and tries to
 * bind. openCamera and setAspectRatio also call bindUseCases, which returns until provider, owner,
 * texture, ready and opened all hold, so whichever of these comes last does the bind. Zoom,
 * exposure, flash, ratio and rotation are stored in fields and reapplied on every rebind. Frames
 * are delivered on a separate analysis thread.
 */
package com.obrilix.doka.camerasdk.camerax

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.Image
import android.view.Surface
import android.view.WindowManager
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.extensions.ExtensionMode
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.common.util.concurrent.ListenableFuture
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.camerabase.helper.CameraExtensionPrefs
import com.obrilix.doka.camerasdk.camera2.Camera2Service
import com.obrilix.doka.library.util.LogUtil
import java.io.ByteArrayInputStream
import java.util.concurrent.Executors

/**
 * ICameraService on CameraX: Preview on the renderer's SurfaceTexture, ImageCapture for JPEG
 * stills and ImageAnalysis for YUV frames, with the extension mode of CameraExtensionPrefs when
 * the camera offers it. Use cases are bound to a lifecycle of its own, resumed by openCamera and
 * destroyed by closeCamera; all calls are made on the main thread.
 */
class CameraXService(private val context: Context) : ICameraService {

    private val TAG = "CameraXService"
    /**
     * Used for the future listeners, the surface provider and the capture callbacks, so all of
     * these run on the main thread.
     */
    private val mainExecutor = ContextCompat.getMainExecutor(context)
    /**
     * A single thread, so deliverFrame runs off the main thread with one frame at a time.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    private var cameraProvider: ProcessCameraProvider? = null
    private var extensionsManager: ExtensionsManager? = null
    // Set once the extensions manager has answered (or failed); binding waits for it.
    private var ready = false
    /**
     * Set by openCamera and cleared by closeCamera; bindUseCases does nothing while it is false.
     */
    private var opened = false
    private var lifecycleOwner: CameraLifecycleOwner? = null

    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null

    private var previewSurfaceTexture: SurfaceTexture? = null
    private var frameCallback: ICameraService.FrameCallback? = null
    private var cameraOpenedListener: ICameraService.OnCameraOpenedListener? = null
    private var resolutionListener: ICameraService.OnResolutionSelectedListener? = null
    private var lensFacing = 0 // 0=Back, 1=Front
    private var currentRatio = RatioType.RATIO_3_4
    /**
     * Kept so that use cases built on a later bind start with the latest rotation.
     */
    private var targetRotation = Surface.ROTATION_0
    private var flashEnabled = false
    /**
     * This value and currentExposure survive rebinds and are reapplied to each newly bound camera.
     */
    private var currentZoomRatio = 1.0f
    private var currentExposure = 0

    /** Resumed while the camera is open; a new one is made for each open after a close. */
    private class CameraLifecycleOwner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    override fun initialize() {
        val future = ProcessCameraProvider.getInstance(context)
        // As documented on the companion, kind 1 leads to onCameraProviderReady once the future
        // completes.
        future.addListener(CameraXRunnable(this, future, 1), mainExecutor)
    }

    /**
     * This stays false until the provider future has completed.
     */
    override fun isAvailable(): Boolean = cameraProvider?.availableCameraInfos?.isNotEmpty() == true

    override fun openCamera(cameraId: Int) {
        lensFacing = cameraId
        opened = true
        // An existing owner is reused if openCamera is called again without a close in between.
        val owner = lifecycleOwner ?: CameraLifecycleOwner().also { lifecycleOwner = it }
        owner.registry.currentState = Lifecycle.State.RESUMED
        // If the provider or extensions manager is not ready yet, this returns early and
        // onExtensionsManagerReady binds later.
        bindUseCases()
    }

    override fun closeCamera() {
        opened = false
        // While closed, min and max zoom read 1.0, so setZoomRatio stores 1.0, and
        // supportsFrameAnalysis returns true.
        camera = null
        imageCapture = null
        imageAnalysis = null
        // Destroying the lifecycle unbinds its use cases.
        lifecycleOwner?.registry?.currentState = Lifecycle.State.DESTROYED
        lifecycleOwner = null
    }

    private fun bindUseCases() {
        val provider = cameraProvider ?: return
        val owner = lifecycleOwner ?: return
        // As with Camera2Service, nothing is bound without a preview texture.
        val texture = previewSurfaceTexture ?: return
        if (!ready || !opened) return

        // Lens 1 selects the front camera; any other value selects the back camera.
        val baseSelector = if (lensFacing == 1) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        val mode = when (CameraExtensionPrefs.enabledMode) {
            CameraExtensionMode.NONE -> ExtensionMode.NONE
            CameraExtensionMode.AUTO -> ExtensionMode.AUTO
            CameraExtensionMode.BOKEH -> ExtensionMode.BOKEH
            CameraExtensionMode.HDR -> ExtensionMode.HDR
            CameraExtensionMode.NIGHT -> ExtensionMode.NIGHT
            CameraExtensionMode.FACE_RETOUCH -> ExtensionMode.FACE_RETOUCH
        }
        val manager = extensionsManager
        // An extension is used only when a mode other than NONE is chosen and the manager reports
        // it available for this lens.
        val extension = mode != ExtensionMode.NONE && manager != null && manager.isExtensionAvailable(baseSelector, mode)
        // extension being true implies that manager is non-null here.
        val selector = if (extension) manager!!.getExtensionEnabledCameraSelector(baseSelector, mode) else baseSelector
        LogUtil.MLogger.d(TAG, "bindUseCases: lens=$lensFacing, ratio=$currentRatio, extension mode=$mode applied=$extension")

        // 3:4 and 1:1 take 4:3 streams (the mask crops 1:1), 9:16 takes 16:9.
        val resolutionSelector = ResolutionSelector.Builder().setAspectRatioStrategy(
            if (currentRatio == RatioType.RATIO_9_16) AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY
            else AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY
        ).build()

        val preview = Preview.Builder().setResolutionSelector(resolutionSelector).setTargetRotation(targetRotation).build()
        // Runs whenever CameraX asks for a preview surface. The texture buffer is sized to the
        // chosen resolution, and the Surface is released once CameraX is done with it.
        preview.setSurfaceProvider(mainExecutor) { request ->
            val size = request.resolution
            texture.setDefaultBufferSize(size.width, size.height)
            val surface = Surface(texture)
            request.provideSurface(surface, mainExecutor) { surface.release() }
            // The listener hears the preview size on every surface request, including after each
            // rebind.
            resolutionListener?.onResolutionSelected(size.width, size.height)
        }
        // The flash mode comes from the stored flag, so it carries across rebinds.
        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setJpegQuality(100)
            .setFlashMode(if (flashEnabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
            .setResolutionSelector(resolutionSelector)
            .setTargetRotation(targetRotation)
            .build()
        val useCases = mutableListOf<UseCase>(preview, capture)
        // Some extension modes cannot stream analysis frames next to the preview and the capture.
        val analysis = if (!extension || manager!!.isImageAnalysisSupported(baseSelector, mode)) {
            // KEEP_ONLY_LATEST holds back new frames until the current ImageProxy is closed and
            // drops the ones in between.
            ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setResolutionSelector(resolutionSelector)
                .setTargetRotation(targetRotation)
                .build()
                .also { it.setAnalyzer(analysisExecutor, ::deliverFrame); useCases.add(it) }
        } else {
            null
        }

        try {
            // Removes the use cases of any earlier bind, such as one made before a ratio change,
            // before the new set is bound.
            provider.unbindAll()
            val boundCamera = provider.bindToLifecycle(owner, selector, *useCases.toTypedArray())
            camera = boundCamera
            imageCapture = capture
            imageAnalysis = analysis
            // The stored zoom is clamped again against the newly bound camera's range.
            boundCamera.cameraControl.setZoomRatio(currentZoomRatio.coerceIn(minZoomRatio, maxZoomRatio))
            boundCamera.cameraControl.setExposureCompensationIndex(currentExposure)
            cameraOpenedListener?.onCameraOpened()
        } catch (e: Exception) {
            // On failure the fields are left as they were and the opened listener is not called.
            LogUtil.MLogger.e(TAG, "bindUseCases error: ${e.message}")
        }
    }

    /**
     * The frame callback owns the frame and closes it; without a callback it is closed here.
     */
    @androidx.annotation.OptIn(markerClass = [ExperimentalGetImage::class])
    private fun deliverFrame(proxy: ImageProxy) {
        // Read once, so the null check and the call use the same callback.
        val callback = frameCallback
        val image = proxy.image
        if (callback == null || image == null) {
            // The proxy must be closed, or the analysis stream stops delivering frames.
            proxy.close()
            return
        }
        callback.onFrameAvailable(object : ICameraService.CameraFrame {
            override val image: Image = image
            override val width: Int get() = proxy.width
            override val height: Int get() = proxy.height
            override val rotationDegrees: Int get() = proxy.imageInfo.rotationDegrees
            // Closing the frame closes the proxy, which also releases the Image.
            override fun close() = proxy.close()
        })
    }

    override fun setPreviewSurface(surfaceTexture: SurfaceTexture) {
        // This only stores the texture and starts no bind, so it must be set before the call that
        // binds for the preview to appear.
        previewSurfaceTexture = surfaceTexture
    }

    override fun setAspectRatio(aspectRatioType: RatioType) {
        // Setting the same ratio again does not rebind.
        if (currentRatio == aspectRatioType) return
        currentRatio = aspectRatioType
        bindUseCases()
    }

    override fun setTargetRotation(rotation: Int) {
        // The preview keeps the rotation it was built with until the next bind.
        targetRotation = rotation
        imageCapture?.targetRotation = rotation
        imageAnalysis?.targetRotation = rotation
    }

    /**
     * Returns true before any bind, and false only when bound without an analysis use case.
     */
    override fun supportsFrameAnalysis(): Boolean = camera == null || imageAnalysis != null

    override fun takePicture(callback: (ICameraService.PhotoCaptureResult?) -> Unit) {
        // With no bound capture use case, the callback gets null at once.
        val capture = imageCapture ?: return callback(null)
        capture.takePicture(mainExecutor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // A JPEG capture has one plane holding the compressed bytes.
                val buffer = image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                val rotation = image.imageInfo.rotationDegrees
                // The image is closed right after its bytes are copied, before the callback runs.
                image.close()
                // The bytes are not rotated; the rotation travels alongside them as metadata.
                callback(ICameraService.PhotoCaptureResult(bytes, extractExifAttributes(bytes), rotation))
            }

            override fun onError(exception: ImageCaptureException) {
                LogUtil.MLogger.e(TAG, "takePicture error: ${exception.message}")
                callback(null)
            }
        })
    }

    private fun extractExifAttributes(bytes: ByteArray): Map<String, String> {
        // A parse failure gives an empty map, and mapNotNull drops tags that have no value.
        return runCatching {
            val exif = ExifInterface(ByteArrayInputStream(bytes))
            Camera2Service.EXIF_TAGS_TO_PRESERVE.mapNotNull { tag -> exif.getAttribute(tag)?.let { tag to it } }.toMap()
        }.getOrDefault(emptyMap())
    }

    override val minZoomRatio: Float
        get() = camera?.cameraInfo?.zoomState?.value?.minZoomRatio ?: 1.0f

    override val maxZoomRatio: Float
        get() = camera?.cameraInfo?.zoomState?.value?.maxZoomRatio ?: 1.0f

    override fun getZoomRatio(): Float = currentZoomRatio

    override fun setZoomRatio(ratio: Float) {
        // Example: with a range of 1 to 8, a ratio of 10 is stored and applied as 8.
        currentZoomRatio = ratio.coerceIn(minZoomRatio, maxZoomRatio)
        camera?.cameraControl?.setZoomRatio(currentZoomRatio)
    }

    override fun focusAt(x: Float, y: Float, viewWidth: Int, viewHeight: Int) {
        val boundCamera = camera ?: return
        // Taps on a view with zero or negative size are ignored.
        if (viewWidth <= 0 || viewHeight <= 0) return
        @Suppress("DEPRECATION")
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Maps view pixel coordinates to a metering point using the display's rotation and the
        // camera's info.
        val point = DisplayOrientedMeteringPointFactory(display, boundCamera.cameraInfo, viewWidth.toFloat(), viewHeight.toFloat())
            .createPoint(x, y)
        boundCamera.cameraControl.startFocusAndMetering(FocusMeteringAction.Builder(point).build())
    }

    override val minExposureCompensation: Int
        get() = camera?.cameraInfo?.exposureState?.exposureCompensationRange?.lower ?: 0

    override val maxExposureCompensation: Int
        get() = camera?.cameraInfo?.exposureState?.exposureCompensationRange?.upper ?: 0

    override fun getExposureCompensation(): Int = currentExposure

    override fun setExposureCompensation(value: Int) {
        // Stored unclamped, then applied now and again on each bind.
        currentExposure = value
        camera?.cameraControl?.setExposureCompensationIndex(value)
    }

    /**
     * A constant false; this service never reports that feature.
     */
    override val isSatSupported: Boolean = false

    override fun setFlashEnabled(enabled: Boolean) {
        flashEnabled = enabled
        // Applies to the current capture use case now, and to new ones through flashEnabled.
        imageCapture?.flashMode = if (enabled) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    override fun setOnCameraOpenedListener(listener: ICameraService.OnCameraOpenedListener?) {
        cameraOpenedListener = listener
    }

    override fun setOnResolutionSelectedListener(listener: ICameraService.OnResolutionSelectedListener?) {
        resolutionListener = listener
    }

    override fun setFrameCallback(callback: ICameraService.FrameCallback?) {
        // deliverFrame reads this field for every frame, so a change takes effect from the next
        // frame.
        frameCallback = callback
    }

    companion object {
        /** CameraXRunnable kind 1: the camera provider is ready; the extensions manager is asked next. */
        @JvmStatic
        fun onCameraProviderReady(service: CameraXService, future: ListenableFuture<*>) {
            val provider = try {
                // The listener runs only after the future completes, so get does not block. On
                // failure ready stays false and bindUseCases keeps returning.
                future.get() as ProcessCameraProvider
            } catch (e: Exception) {
                LogUtil.MLogger.e(service.TAG, "camera provider failed: ${e.message}")
                return
            }
            service.cameraProvider = provider
            // Extensions are requested only after the provider exists, because the manager needs
            // it.
            val extensions = ExtensionsManager.getInstanceAsync(service.context, provider)
            extensions.addListener(CameraXRunnable(service, extensions, 0), service.mainExecutor)
        }

        /** CameraXRunnable kind 0: the extensions manager answered; without one the camera binds plain. */
        @JvmStatic
        fun onExtensionsManagerReady(service: CameraXService, future: ListenableFuture<*>) {
            // A failure leaves the manager null, so binding falls back to the plain selector.
            service.extensionsManager = try {
                future.get() as ExtensionsManager
            } catch (e: Exception) {
                LogUtil.MLogger.e(service.TAG, "extensions manager failed: ${e.message}")
                null
            }
            // ready is set even when the manager failed, so binding can still go ahead without
            // extensions.
            service.ready = true
            // Binds right away if openCamera has already been called and a texture is set.
            service.bindUseCases()
        }
    }
}
