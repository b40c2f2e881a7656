package app.camera.ui

import android.animation.ValueAnimator
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.camera.extensions.ExtensionsManager
import com.bumptech.glide.Glide
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.entity.AuthData
import com.obrilix.doka.entity.BaseRespEntity
import com.obrilix.doka.entity.LoginReq
import com.obrilix.doka.entity.RegisterReq
import com.obrilix.doka.library.util.LogUtil
import com.obrilix.doka.library.util.ToastUtil
import doka.ui.CameraMappingEndListener
import doka.ui.CameraMappingUpdateListener
import app.collections.MultiActionLambda
import app.camera.extension.ExtensionModeSupport
import app.ui.AuthCallback
import java.util.concurrent.Future

/**
 * Single Runnable that picks its action from kind and casts target and argument to the types that
 * branch expects. A mismatched pair fails with ClassCastException only when run() executes, not
 * when constructed. Any kind other than 19 to 26 falls to the final branch and is treated as a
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
     * Reading supportedModes forces ExtensionModeSupport to load before the task is queued; run()
     * reads it again for the same reason.
     */
    constructor(multiAction: MultiActionLambda, callback: Future<*>) {
        this.kind = 25
        // Ensures the extension helper is initialized.
        ExtensionModeSupport.supportedModes
        this.target = multiAction
        this.argument = callback
    }

    override fun run() {
        when (this.kind) {
            19 -> {
                val fragment = this.target as CameraFragment
                val texture = this.argument as SurfaceTexture
                val service = fragment.cameraService
                // With no camera service the whole setup is skipped, including the capability
                // refresh. The preview surface and flash state are applied before openCamera, and
                // the preview mode afterwards.
                if (service != null) {
                    service.setPreviewSurface(texture)
                    service.setFlashEnabled(fragment.flashEnabled)
                    fragment.updateAnalysis()
                    service.openCamera(fragment.lensFacing)
                    fragment.setPreviewRatio(RatioType.valueOf(fragment.previewRatio!!))
                    // binding throws if the fragment's view is gone by the time this runs.
                    val binding = fragment.binding
                    // The follow-up task is posted on the preview view 300 ms after the camera is
                    // opened.
                    val task = DelayedCameraTask(fragment, 3)
                    binding.glSurfaceView.postDelayed(task, 300L)
                    fragment.refreshCameraCapabilities()
                }
            }
            20 -> {
                val fragment = this.target as CameraFragment
                val ratio = this.argument as RatioType
                fragment.setPreviewRatio(ratio)
            }
            21 -> {
                val fragment = this.target as CameraFragment
                val picUrl = this.argument as String
                // A running scan animation is cancelled and hidden before the new template image
                // loads; if it is not animating, visibility is left as is.
                if (fragment.binding.scanAnimationView.isAnimating) {
                    fragment.binding.scanAnimationView.cancelAnimation()
                    fragment.binding.scanAnimationView.visibility = View.GONE
                }
                Glide.with(fragment.requireContext()).asBitmap().load(picUrl).into(TemplateTarget(fragment))
            }
            22 -> {
                val fragment = this.target as CameraFragment
                val point = this.argument as PointF
                if (fragment.templateMatching) {
                    fragment.binding.overlay.mappedCenter = PointF(point.x, point.y)
                    // The preview center is filled in only when unset, taken as half the preview's
                    // current width and height; once set, it is not recomputed here.
                    if (fragment.binding.overlay.previewCenter == null) {
                        val centerX = fragment.binding.glSurfaceView.width / 2.0f
                        val centerY = fragment.binding.glSurfaceView.height / 2.0f
                        fragment.binding.overlay.previewCenter = PointF(centerX, centerY)
                    }
                    val mappingView = fragment.binding.overlay
                    // The center marker is shown only while the mapping view reports
                    // overlayEnabled; the point and preview center are updated either way.
                    if (mappingView.overlayEnabled) {
                        mappingView.showMapping = true
                        mappingView.active = false
                        mappingView.postInvalidateOnAnimation()
                    }
                    val centerX = fragment.binding.glSurfaceView.width / 2.0f
                    val centerY = fragment.binding.glSurfaceView.height / 2.0f
                    val center = PointF(centerX, centerY)
                    val dx = point.x - center.x
                    val dy = point.y - center.y
                    // Start the zoom effect once the mapped point is close enough to the preview center.
                    if (Math.sqrt((dy * dy + dx * dx).toDouble()).toFloat() <= fragment.centerDistanceThreshold &&
                        !fragment.zoomEffectStarted
                    ) {
                        // Setting zoomEffectStarted and clearing templateMatching first means later
                        // point updates skip this whole block, so the zoom effect starts at most
                        // once per mapping.
                        fragment.zoomEffectStarted = true
                        fragment.templateMatching = false
                        fragment.binding.tvAiScanHud.visibility = View.GONE
                        val cols = fragment.templateGray!!.cols()
                        val rows = fragment.templateGray!!.rows()
                        fragment.binding.overlay.baseWidth = cols.toFloat()
                        fragment.binding.overlay.baseHeight = rows.toFloat()
                        fragment.binding.overlay.onZoomSyncTrigger = AnimationStepLambda(fragment, 0)
                        val zoomView = fragment.binding.overlay
                        zoomView.showMapping = false
                        zoomView.active = true
                        val viewDiagonal = Math.hypot(
                            (zoomView.width / 2.0f).toDouble(),
                            (zoomView.height / 2.0f).toDouble()
                        ).toFloat()
                        val imageDiagonal = Math.hypot(
                            (zoomView.baseWidth / 2.0f).toDouble(),
                            (zoomView.baseHeight / 2.0f).toDouble()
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
                        zoomView.animator = animator
                        animator.start()
                        fragment.binding.overlay.onEffectFinished = FragmentAction(fragment, 0)
                    }
                }
            }
            23 -> {
                val fragment = this.target as CameraFragment
                val callback = this.argument as BackgroundTaskLambda
                // The callback is dropped when the fragment is detached or its binding is cleared,
                // so it never runs against a destroyed view.
                if (fragment.isAdded && fragment._binding != null) {
                    callback.invoke()
                }
            }
            24 -> {
                val fragment = this.target as CameraFragment
                // recognizing is cleared before the result is checked, so both the failure and
                // success paths end the capture.
                fragment.recognizing = false
                val result = this.argument as ICameraService.PhotoCaptureResult?
                val jpegBytes: ByteArray? = if (result != null) result.jpegBytes else null
                // A null result and a result without JPEG bytes both take the failure path.
                if (jpegBytes == null) {
                    ToastUtil.show("\u8bc6\u522b\u573a\u666f\u5931\u8d25 2")
                    fragment.exitCaptureMode()
                } else {
                    // result is non-null here because jpegBytes came from it.
                    fragment.uploadFrame(jpegBytes, result!!.rotationDegrees)
                }
            }
            25 -> {
                ExtensionModeSupport.supportedModes
                val multiAction = this.target as MultiActionLambda
                val future: Future<*> = this.argument as Future<*>
                // Any Throwable from future.get() or findSupportedModes becomes a failure, and a
                // failure is replaced by the empty set. multiAction is therefore invoked on
                // every path that reaches it, even when the extensions lookup fails.
                val outcome: Result<Set<*>> = runCatching {
                    val manager = future.get() as ExtensionsManager
                    ExtensionModeSupport.findSupportedModes(manager)
                }
                val fallback = emptySet<Any>()
                val modes = outcome.getOrDefault(fallback)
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
