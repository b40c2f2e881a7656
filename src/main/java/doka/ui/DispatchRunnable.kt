package doka.ui

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.support.v4.media.c
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.core.impl.CameraStateRegistry
import androidx.camera.core.impl.DeferrableSurfaces
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.audio.AudioStream
import androidx.camera.video.internal.audio.SilentAudioStream
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.helper.widget.Carousel
import androidx.lifecycle.ProcessLifecycleOwner
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.motion.MaterialBackOrchestrator
import com.tencent.mmkv.MMKV
import com.obrilix.doka.camerasdk.camera2.Camera2Service
import com.obrilix.doka.camerasdk.camera2.OpenCamera2Listener
import com.obrilix.doka.camerasdk.camerax.CameraXService
import com.obrilix.doka.camerasdk.huawei.HuaweiCameraService
import com.obrilix.doka.camerasdk.xiaomi.StartPreviewSessionListener
import com.obrilix.doka.camerasdk.xiaomi.XiaomiCameraService
import com.obrilix.doka.entity.BaseRespEntity
import com.obrilix.doka.entity.update.StoreStatus
import com.obrilix.doka.entity.update.VersionUpdateResp
import com.obrilix.doka.library.util.ToastUtil
import com.obrilix.doka.view.CameraMappingView
import app.camera.session.SessionConfig
import app.camera.session.UpdateDialog
import app.camera.session.UpdateDismissListener
import app.camera.session.UpdateDownloadTask
import app.camera.ui.MineFragment
import app.camera.ui.ScanStartAction
import app.camera.ui.UiAction
import app.common.CloseableResource
import kotlin.jvm.internal.Ref

/**
 * [Runnable]
 *
 * Consolidated dispatcher for [Runnable] tasks. [kind] selects the task and
 * [target] is the object the task works on.
 *
 * ### Supported Action Kinds:
 * - **0 ([CameraMappingView])**: Runs the zoom animation from 1 back to the preview scale.
 * - **1 ([Camera2CameraControl])**: Delegates to [Camera2CameraControl].
 * - **2 ([CameraStateRegistry.OnOpenAvailableListener])**: Notifies that opening is available.
 * - **3 ([CameraStateRegistry.OnConfigureAvailableListener])**: Notifies that configuring is available.
 * - **4 ([DeferrableSurfaces])**: Delegates to [DeferrableSurfaces].
 * - **5 ([Futures])**: Delegates to [Futures] with a completer.
 * - **6 ([DualSurfaceProcessor])**: Delegates to [DualSurfaceProcessor].
 * - **7 ([DualSurfaceProcessorNode])**: Delegates to [DualSurfaceProcessorNode].
 * - **8 ([ProcessCameraProvider])**: Delegates to [ProcessCameraProvider].
 * - **9 ([SilentAudioStream])**: Delegates to [SilentAudioStream] with an audio stream callback.
 * - **10 ([Carousel])**: Delegates to [Carousel].
 * - **11 ([ProcessLifecycleOwner])**: Delegates to [ProcessLifecycleOwner].
 * - **12 ([BottomAppBar])**: Delegates to [BottomAppBar] with a view.
 * - **13 ([CarouselLayoutManager])**: Delegates to [CarouselLayoutManager].
 * - **14 ([DateSelector])**: Delegates to [DateSelector] with an [EditText].
 * - **15 ([MaterialBackOrchestrator])**: Starts listening for back callbacks with overlay priority.
 * - **16 ([Camera2Service])**: Notifies that the Camera2 camera has been opened.
 * - **17 ([CameraXService])**: Releases the CameraX bindings.
 * - **18 ([HuaweiCameraService])**: Runs the Huawei take-picture action.
 * - **19 ([XiaomiCameraService])**: Notifies that the Xiaomi camera has been opened.
 * - **20 ([BaseLoadMoreModule])**: Delegates to [BaseLoadMoreModule].
 * - **21 ([ScanStartAction])**: Invokes the scan start action.
 * - **22 ([MineFragment])**: Restores the scale of the footer view.
 * - **23 ([SessionConfig])**: Evaluates a fixed sample version-update response, consults MMKV
 *   and shows the update dialog when needed.
 * - **other ([c])**: Delivers an empty success response.
 */
class DispatchRunnable(
    private val target: Any,
    private val kind: Int
) : Runnable {

    /**
     * Logic dispatcher for [DispatchRunnable].
     * Executes the appropriate block based on the assigned [kind].
     */
    override fun run() {
        // Each branch casts target to the type its kind expects. A mismatched pair is not caught
        // when the runnable is built; it throws ClassCastException only when run executes.
        when (kind) {

            // [CameraMappingView]
            // Triggers the smooth scaling effect back to default/preview mode.
            0 -> {
                target as CameraMappingView
                // The sync callback gets the same duration the animator below uses, so whatever it
                // drives can stay in step. It is skipped when unset.
                val currentOnZoomSyncTrigger = target.onZoomSyncTrigger
                val currentDurationMs = target.animationDuration
                currentOnZoomSyncTrigger?.invoke(currentDurationMs)
                // Runs from 1 to previewScale. For example, previewScale 0.8 and a 300 ms duration
                // shrink the zoom from 1.0 to 0.8 over 300 ms, easing in and out.
                val zoomAnimator = ValueAnimator.ofFloat(1.0f, target.previewScale).apply {
                    duration = currentDurationMs
                    interpolator = AccelerateDecelerateInterpolator()
                    // Update listener kind 1 writes each frame into zoomScale. End listener kind 0
                    // clears active, snaps zoomScale to previewScale and fires onEffectFinished.
                    addUpdateListener(CameraMappingUpdateListener(target, 1))
                    addListener(ScaleAnimatorListener(target, 0))
                }
                // The animator is stored on the view before start, so the view holds the running
                // instance from its first frame.
                target.animator = zoomAnimator
                zoomAnimator.start()
            }

            // [Camera2CameraControl]
            1 -> {
                target as Camera2CameraControl
                Camera2CameraControl.d(target)
            }

            // [CameraStateRegistry]
            2 -> {
                target as CameraStateRegistry.OnOpenAvailableListener
                target.onOpenAvailable()
            }

            // [CameraStateRegistry]
            3 -> {
                target as CameraStateRegistry.OnConfigureAvailableListener
                target.onConfigureAvailable()
            }

            // [DeferrableSurfaces]
            4 -> {
                target as CloseableResource
                DeferrableSurfaces.b(target)
            }

            // [Futures]
            5 -> {
                target as CallbackToFutureAdapter.Completer<Void>
                Futures.g(target)
            }

            // [DualSurfaceProcessor]
            6 -> {
                target as DualSurfaceProcessor
                DualSurfaceProcessor.d(target)
            }

            // [DualSurfaceProcessorNode]
            7 -> {
                target as DualSurfaceProcessorNode
                DualSurfaceProcessorNode.a(target)
            }

            // [ProcessCameraProvider]
            8 -> {
                target as ProcessCameraProvider
                ProcessCameraProvider.b(target)
            }

            // [SilentAudioStream]
            9 -> {
                target as AudioStream.AudioStreamCallback
                SilentAudioStream.a(target)
            }

            // [Carousel]
            10 -> {
                target as Carousel
                Carousel.a(target)
            }

            // [ProcessLifecycleOwner]
            11 -> {
                target as ProcessLifecycleOwner
                ProcessLifecycleOwner.a(target)
            }

            // [BottomAppBar]
            12 -> {
                target as View
                BottomAppBar.a(target)
            }

            // [CarouselLayoutManager]
            13 -> {
                target as CarouselLayoutManager
                CarouselLayoutManager.a(target)
            }

            // [DateSelector]
            14 -> {
                target as EditText
                DateSelector.a(target)
            }

            // [MaterialBackOrchestrator]
            15 -> {
                target as MaterialBackOrchestrator
                target.startListeningForBackCallbacksWithPriorityOverlay()
            }

            // [Camera2Service]
            16 -> {
                target as Camera2Service
                OpenCamera2Listener.notifyCameraOpened(target)
            }

            // [CameraXService]
            17 -> {
                target as CameraXService
                CameraXService.releaseCameraBindings(target)
            }

            // [HuaweiCameraService]
            18 -> {
                target as HuaweiCameraService
                HuaweiCameraService.runTakePictureAction(target)
            }

            // [XiaomiCameraService]
            19 -> {
                target as XiaomiCameraService
                StartPreviewSessionListener.notifyCameraOpened(target)
            }

            // [BaseLoadMoreModule]
            20 -> {
                target as BaseLoadMoreModule
                BaseLoadMoreModule.c(target)
            }

            // [ScanStartAction]
            21 -> {
                target as ScanStartAction
                target.invoke()
            }

            // [MineFragment]
            // Restores the footer view's scale to 1 over 180 ms.
            22 -> {
                target as MineFragment
                // binding!! throws if the fragment's binding is null when this runs. The footer
                // returns to scale 1 on both axes over 180 ms.
                target.binding!!.footerLayout.animate().scaleX(1f) .scaleY(1f).setDuration(180).start()
            }

            // [SessionConfig]
            23 -> {
                target as SessionConfig
                val status = StoreStatus(true, false, true, false, true, true)
                val versionNameResp = VersionUpdateResp(
                    "1.0.1",
                    101,
                    1,
                    "1. 修复已知问题\n2. 优化用户体验",
                    "https://example.com/app.apk",
                    status,
                )
                val resp = BaseRespEntity(0, "succ", versionNameResp)
                val versionResp = resp.data
                val config = target
                val updater = config.updater
                // enabled marks a check started by the user. Only then is the progress dialog
                // closed and the failure or up-to-date toast shown.
                val isUserCheck = config.enabled
                // The progress dialog is dismissed before any early return, so a user-started
                // check never leaves it on screen.
                if (isUserCheck) {
                    updater.progressDialog?.dismiss()
                    updater.progressDialog = null
                }
                if (versionResp == null) {
                    if (isUserCheck) {
                        ToastUtil.show("检查更新失败")
                    }
                    return
                }
                // A missing updateType counts as 1, which ends the check without a dialog.
                val updateType = versionResp.updateType ?: 1 
                if (updateType == 1) {
                    if (isUserCheck) {
                        ToastUtil.show("当前已是最新版本")
                    }
                    return
                }

                val vName = versionResp.versionName ?: ""
                val mmkv = MMKV.defaultMMKV()
                // ignoredVersion is null when defaultMMKV returns null. It then never equals
                // vName, so nothing is skipped.
                val ignoredVersion = mmkv?.getString("no_alert_version", "")

                // Only type 2 can be suppressed by the stored version, and only for checks the
                // user did not start. Every other type always reaches the dialog.
                if (updateType == 2 && ignoredVersion == vName && !isUserCheck) {
                    return
                }
                // checking is set only once a dialog is about to be built. The early returns above
                // leave it unchanged.
                updater.checking = true
                // This reads the raw updateType, not the defaulted one. The two agree here because
                // a null became 1, and 1 has already returned.
                val isForce = versionResp.updateType == 3
                // The download task is created before the dialog exists, so it receives this
                // holder. The holder is filled in right after the dialog is built.
                val holder = Ref.ObjectRef<UpdateDialog>()
                val vNameStr = versionResp.versionName ?: ""
                val vDesc = versionResp.updateDesc ?: "有新版本啦，快来更新体验吧！"

                // [Ignore Logic]
                val onIgnore = UiAction(2, updater, versionResp)

                val ctx = config.context
                val onDownload = UpdateDownloadTask(
                    isForce = isForce,
                    manager = updater,
                    holder = holder,
                    ctx = ctx,
                    data = versionResp
                )

                val dialog = UpdateDialog(
                    ctx = ctx,
                    versionName = vNameStr,
                    desc = vDesc,
                    isForce = isForce,
                    onIgnore = onIgnore,
                    onDownload = onDownload
                )

                holder.element = dialog
                // The dismiss listener is attached before show, so every way the dialog closes
                // reaches the updater.
                dialog.setOnDismissListener(UpdateDismissListener(updater))
                (holder.element as UpdateDialog).show()
            }

            // [c]
            // Delivers an empty success response.
            else -> {
                // Every kind not listed above lands here, so the target must then be a c.
                target as c
                target.b(BaseRespEntity(0, "succ", null))
            }
        }
    }
}
