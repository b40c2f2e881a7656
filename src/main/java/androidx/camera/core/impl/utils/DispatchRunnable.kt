package androidx.camera.core.impl.utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.util.Size
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.video.internal.BufferProvider
import androidx.camera.video.internal.audio.AudioSource
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.embedding.SplitInfo
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo
import com.bumptech.glide.Glide
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.camerasdk.camera2.Camera2Service
import com.obrilix.doka.camerasdk.camerax.CameraXService
import com.obrilix.doka.camerasdk.huawei.ActionDataCallback
import com.obrilix.doka.camerasdk.huawei.HuaweiCameraService
import com.obrilix.doka.entity.AuthData
import com.obrilix.doka.entity.BaseRespEntity
import com.obrilix.doka.entity.LoginReq
import com.obrilix.doka.entity.RegisterReq
import com.obrilix.doka.library.util.LogUtil
import com.obrilix.doka.library.util.ToastUtil
import doka.ui.CameraMappingEndListener
import doka.ui.CameraMappingUpdateListener
import app.collections.CollectionFactory
import app.collections.MultiActionLambda
import app.collections.NoSupportedModes
import app.resource.CloseableResource
import app.result.Failure
import app.camera.ui.CameraFragment
import app.camera.ui.AnimationStepLambda
import app.camera.ui.BackgroundTaskLambda
import app.camera.ui.DelayedCameraTask
import app.camera.ui.FilterHintAction
import app.camera.ui.TemplateTarget
import app.camera.extension.ExtensionModeSupport
import app.ui.AuthCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future

/**
 * Single Runnable that picks its action from kind and casts target and argument to the types that
 * branch expects. A mismatched pair fails with ClassCastException only when run() executes, not
 * when constructed. Any kind other than 0 to 26 falls to the final branch and is treated as a
 * register request.
 */
class DispatchRunnable : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val target: Any?
    @JvmField
    val argument: Any?

    constructor(kind: Int, target: Any?, argument: Any?) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Reading CANDIDATE_MODES forces ExtensionModeSupport to load before the task is queued; run()
     * reads it again for the same reason.
     */
    constructor(multiAction: MultiActionLambda, callback: CloseableResource) {
        this.kind = 25
        // Ensures the extension helper is initialized.
        ExtensionModeSupport.CANDIDATE_MODES
        this.target = multiAction
        this.argument = callback
    }

    /**
     * The queue goes into argument and the runnable into target, the reverse of the parameter
     * order; branch 9 reads them back the same way.
     */
    constructor(dispatchQueue: DispatchQueue, runnable: Runnable) {
        this.kind = 9
        this.argument = dispatchQueue
        this.target = runnable
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                val latch = this.argument as CountDownLatch
                Threads.a(this.target as Runnable, latch)
            }
            1 -> {
                val processor = this.target as DualSurfaceProcessor
                val request = this.argument as SurfaceRequest
                DualSurfaceProcessor.g(processor, request)
            }
            2 -> {
                val processor = this.target as DualSurfaceProcessor
                val output = this.argument as SurfaceOutput
                DualSurfaceProcessor.f(processor, output)
            }
            3 -> {
                val audioSource = this.target as AudioSource
                val bufferProvider = this.argument as BufferProvider
                AudioSource.d(audioSource, bufferProvider)
            }
            4 -> {
                val callback = this.target as AudioSource.AudioSourceCallback
                val throwable = this.argument as Throwable
                AudioSource.c(callback, throwable)
            }
            5 -> {
                val audioSource = this.target as AudioSource
                @Suppress("UNCHECKED_CAST")
                val completer = this.argument as CallbackToFutureAdapter.Completer<Void>
                AudioSource.f(audioSource, completer)
            }
            6 -> {
                val audioSource = this.target as AudioSource
                val callback = this.argument as AudioSource.AudioSourceCallback
                AudioSource.i(audioSource, callback)
            }
            7 -> {
                val viewTransition = this.target as ViewTransition
                @Suppress("UNCHECKED_CAST")
                val views = this.argument as Array<View>
                ViewTransition.a(viewTransition, views)
            }
            8 -> {
                val callback = this.target as ResourcesCompat.FontCallback
                val typeface = this.argument as Typeface?
                ResourcesCompat.FontCallback.a(callback, typeface)
            }
            9 -> {
                val dispatchQueue = this.argument as DispatchQueue
                val runnable = this.target as Runnable
                DispatchQueue.a(dispatchQueue, runnable)
            }
            10 -> {
                val initializer = this.target as ProfileInstallerInitializer
                val context = this.argument as Context
                ProfileInstallerInitializer.a(initializer, context)
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val splits = this.argument as ArrayList<SplitInfo>
                ExtensionEmbeddingBackend.SplitListenerWrapper.a(
                    this.target as ExtensionEmbeddingBackend.SplitListenerWrapper,
                    splits
                )
            }
            12 -> {
                val wrapper = this.target as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper
                val info = this.argument as WindowLayoutInfo
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(wrapper, info)
            }
            13 -> {
                val service = this.target as Camera2Service
                val size = this.argument as Size
                Camera2Service.notifyResolutionSelected(service, size)
            }
            14 -> {
                val size = this.argument as Size
                CameraXService.notifyResolutionSelected(this.target as CameraXService, size)
            }
            15 -> {
                val data = this.argument as ByteArray
                ActionDataCallback.dispatchImageAvailable(this.target as HuaweiCameraService, data)
            }
            16 -> {
                val policy = this.target as FragmentStrictMode.Policy
                val violation = this.argument as Violation
                FragmentStrictMode.a(policy, violation)
            }
            17 -> {
                val message = this.target as String
                val violation = this.argument as Violation
                FragmentStrictMode.b(message, violation)
            }
            18 -> {
                val uri = this.argument as Uri
                MainActivity.setGalleryImage(this.target as MainActivity, uri)
            }
            19 -> {
                val fragment = this.target as CameraFragment
                val texture = this.argument as SurfaceTexture
                val service = fragment.cameraService
                // With no camera service the whole setup is skipped, including onCameraOpened. The
                // preview surface and flash state are applied before openCamera, and the preview
                // mode afterwards.
                if (service != null) {
                    service.setPreviewSurface(texture)
                    service.setFlashEnabled(fragment.flashEnabled)
                    fragment.prepareCamera()
                    service.openCamera(fragment.selectedCamera)
                    fragment.applyPreviewMode(fragment.previewMode)
                    // binding!! throws if the fragment's view is gone by the time this runs.
                    val binding = fragment.binding!!
                    // The follow-up task is posted on the preview view 300 ms after the camera is
                    // opened.
                    val task = DelayedCameraTask(fragment, 3)
                    binding.cameraPreview.postDelayed(task, 300L)
                    fragment.onCameraOpened()
                }
            }
            20 -> {
                val fragment = this.target as CameraFragment
                val ratio = this.argument as RatioType
                fragment.switchRatio(ratio)
            }
            21 -> {
                val fragment = this.target as CameraFragment
                val picUrl = this.argument as String
                // A running scan animation is cancelled and hidden before the new template image
                // loads; if it is not animating, visibility is left as is.
                if (fragment.binding!!.scanAnimationView.isAnimating()) {
                    fragment.binding!!.scanAnimationView.cancelAnimation()
                    val scanAnimationView = fragment.binding!!.scanAnimationView
                    scanAnimationView.visibility = View.GONE
                }
                Glide.with(fragment.requireContext()).asBitmap().load(picUrl).into(TemplateTarget(fragment))
            }
            22 -> {
                val fragment = this.target as CameraFragment
                val point = this.argument as PointF
                if (fragment.mappingEnabled) {
                    fragment.binding!!.cameraMappingView.setMappedCenter(PointF(point.x, point.y))
                    // The preview center is filled in only when unset, taken as half the preview's
                    // current width and height; once set, it is not recomputed here.
                    if (fragment.binding!!.cameraMappingView.getPreviewCenter() == null) {
                        val mappingView = fragment.binding!!.cameraMappingView
                        val centerX = fragment.binding!!.cameraPreview.width / 2.0f
                        val centerY = fragment.binding!!.cameraPreview.height / 2.0f
                        mappingView.setPreviewCenter(PointF(centerX, centerY))
                    }
                    val mappingView = fragment.binding!!.cameraMappingView
                    // The center marker is shown only while the mapping view reports
                    // mappingActive; the point and preview center are updated either way.
                    if (mappingView.mappingActive) {
                        mappingView.showCenterMarker = true
                        mappingView.zooming = false
                        mappingView.markerPaint.setAlpha(255)
                        mappingView.postInvalidateOnAnimation()
                    }
                    val centerX = fragment.binding!!.cameraPreview.width / 2.0f
                    val centerY = fragment.binding!!.cameraPreview.height / 2.0f
                    val center = PointF(centerX, centerY)
                    val dx = point.x - center.x
                    val dy = point.y - center.y
                    // Start the zoom effect once the mapped point is close enough to the preview center.
                    if (Math.sqrt((dy * dy + dx * dx).toDouble()).toFloat() <= fragment.centerSnapRadius &&
                        !fragment.mappingStarted
                    ) {
                        // Setting mappingStarted and clearing mappingEnabled first means later
                        // point updates skip this whole block, so the zoom effect starts at most
                        // once per mapping.
                        fragment.mappingStarted = true
                        fragment.mappingEnabled = false
                        fragment.binding!!.mappingHint.visibility = View.GONE
                        val cols = fragment.templateMat!!.cols()
                        val rows = fragment.templateMat!!.rows()
                        val sizedView = fragment.binding!!.cameraMappingView
                        sizedView.imageWidth = cols
                        sizedView.imageHeight = rows
                        fragment.binding!!.cameraMappingView.setOnZoomSyncTrigger(AnimationStepLambda(fragment, 0))
                        val zoomView = fragment.binding!!.cameraMappingView
                        zoomView.showCenterMarker = false
                        zoomView.zooming = true
                        val viewDiagonal = Math.hypot(
                            (zoomView.width / 2.0f).toDouble(),
                            (zoomView.height / 2.0f).toDouble()
                        ).toFloat()
                        val imageDiagonal = Math.hypot(
                            (zoomView.imageWidth / 2.0f).toDouble(),
                            (zoomView.imageHeight / 2.0f).toDouble()
                        ).toFloat()
                        // Fits the template's half-diagonal to the view's half-diagonal. A
                        // 1080x1920 view gives hypot(540, 960) ≈ 1101.4, and a 640x480 template
                        // gives hypot(320, 240) = 400, so the scale is about 2.75. A zero-sized
                        // template would divide by zero, so 10 is used instead.
                        zoomView.zoomScale = if (imageDiagonal > 0.0f) viewDiagonal / imageDiagonal else 10.0f
                        // Animates from 0.1 to 1.0 over 1000 ms. The animator is stored on the
                        // view before start(), so the view holds it while it runs.
                        val animator = ValueAnimator.ofFloat(0.1f, 1.0f)
                        animator.duration = 1000L
                        animator.interpolator = AccelerateDecelerateInterpolator()
                        animator.addUpdateListener(CameraMappingUpdateListener(zoomView, 0))
                        animator.addListener(CameraMappingEndListener(zoomView))
                        zoomView.zoomAnimator = animator
                        animator.start()
                        fragment.binding!!.cameraMappingView.setOnEffectFinished(FilterHintAction(fragment, 0))
                    }
                }
            }
            23 -> {
                val fragment = this.target as CameraFragment
                val callback = this.argument as BackgroundTaskLambda
                // The callback is dropped when the fragment is detached or its binding is cleared,
                // so it never runs against a destroyed view.
                if (fragment.isAdded && fragment.binding != null) {
                    callback.invoke()
                }
            }
            24 -> {
                val fragment = this.target as CameraFragment
                // isCapturing is cleared before the result is checked, so both the failure and
                // success paths end the capture.
                fragment.isCapturing = false
                val result = this.argument as ICameraService.PhotoCaptureResult?
                val jpegBytes: ByteArray? = if (result != null) result.jpegBytes else null
                // A null result and a result without JPEG bytes both take the failure path.
                if (jpegBytes == null) {
                    ToastUtil.show("\u8bc6\u522b\u573a\u666f\u5931\u8d25 2")
                    fragment.onRecognizeFailed()
                } else {
                    // result is non-null here because jpegBytes came from it.
                    fragment.recognizeScene(jpegBytes, result!!.rotationDegrees)
                }
            }
            25 -> {
                ExtensionModeSupport.CANDIDATE_MODES
                val multiAction = this.target as MultiActionLambda
                val future: Future<*> = this.argument as CloseableResource
                // Any Throwable from future.get() or getSupportedModes becomes a Failure, and a
                // Failure is replaced by NoSupportedModes. multiAction is therefore invoked on
                // every path that reaches it, even when the extensions lookup fails.
                val outcome: Any? = try {
                    val manager = future.get() as ExtensionsManager
                    ExtensionModeSupport.getSupportedModes(manager)
                } catch (e: Throwable) {
                    CollectionFactory.createFailure(e)
                }
                val fallback = NoSupportedModes.INSTANCE
                val modes = (if (outcome is Failure) fallback else outcome) as Set<*>
                LogUtil.MLog.d("CameraXExtensionHelper", "supportedModes=$modes")
                multiAction.invoke(modes)
            }
            26 -> {
                val req = this.target as LoginReq
                val callback = this.argument as AuthCallback
                // login_type 1 compares the password and 2 compares the code against a fixed
                // string. Any other login_type reaches the success branch without a check.
                if (req.login_type == 1 && req.password != "123456") {
                    callback.onError("\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5\uff08\u6d4b\u8bd5\u5bc6\u7801: 123456\uff09")
                } else if (req.login_type == 2 && req.code != "123456") {
                    callback.onError("\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5\uff08\u6d4b\u8bd5\u9a8c\u8bc1\u7801: 123456\uff09")
                } else {
                    // Every accepted login returns the same fixed AuthData with status 0.
                    val data = AuthData("10000001", "mock_token_123", "\u5f20\u4e09")
                    callback.onSuccess(BaseRespEntity(0, "succ", data))
                }
            }
            else -> {
                // Reached for kind 27 and for any unrecognised kind, always casting target to
                // RegisterReq.
                val req = this.target as RegisterReq
                val callback = this.argument as AuthCallback
                // Only the code is checked; the other request fields are not read.
                if (req.code != "123456") {
                    callback.onError("\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5\uff08\u6d4b\u8bd5\u9a8c\u8bc1\u7801: 123456\uff09")
                } else {
                    val data = AuthData("10000002", "mock_token_456", "\u65b0\u7528\u6237")
                    callback.onSuccess(BaseRespEntity(0, "succ", data))
                }
            }
        }
    }
}
