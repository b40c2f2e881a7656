package doka.ui

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.obrilix.doka.http.ApiCallbackHandler
import com.tencent.mmkv.MMKV
import com.obrilix.doka.entity.BaseRespEntity
import com.obrilix.doka.entity.update.VersionUpdateResp
import com.obrilix.doka.library.util.ToastUtil
import com.obrilix.doka.view.CameraMappingView
import app.camera.session.UpdateCheck
import app.camera.session.UpdateDialog
import app.camera.session.UpdateDismissListener
import app.camera.session.UpdateDownloadTask
import app.camera.ui.MineFragment
import app.camera.ui.ScanStartAction
import app.camera.ui.BackgroundTaskLambda
import kotlin.jvm.internal.Ref

/**
 * [Runnable]
 *
 * Consolidated dispatcher for [Runnable] tasks. [kind] selects the task and
 * [target] is the object the task works on.
 *
 * ### Supported Action Kinds:
 * - **0 ([CameraMappingView])**: Runs the zoom animation from 1 back to the preview scale.
 * - **21 ([ScanStartAction])**: Invokes the scan start action.
 * - **22 ([MineFragment])**: Restores the scale of the footer view.
 * - **23 ([UpdateCheck])**: Evaluates the server's version-update [answer], consults MMKV
 *   and shows the update dialog when needed.
 * - **other ([ApiCallbackHandler])**: Delivers an empty success response.
 */
class DispatchRunnable(
    private val target: Any,
    private val kind: Int,
    private val answer: Any? = null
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
                target.binding!!.llFooter.animate().scaleX(1f) .scaleY(1f).setDuration(180).start()
            }

            // [UpdateCheck]
            23 -> {
                target as UpdateCheck
                // The server's answer to the check (null when the call failed).
                val resp = answer as BaseRespEntity<*>?
                val versionResp = resp?.data as VersionUpdateResp?
                val updater = target.updater
                // userStarted marks a check started by the user. Only then is the progress dialog
                // closed and the failure or up-to-date toast shown.
                val isUserCheck = target.userStarted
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
                val holder = Ref.ObjectRef<UpdateDialog?>()
                val vDesc = versionResp.updateDesc ?: "有新版本啦，快来更新体验吧！"

                // [Ignore Logic]
                val onIgnore = BackgroundTaskLambda(2, updater, versionResp)

                val ctx = target.context
                val onDownload = UpdateDownloadTask(
                    forceUpdate = isForce,
                    updater = updater,
                    dialogRef = holder,
                    context = ctx,
                    resp = versionResp
                )

                val dialog = UpdateDialog(
                    context = ctx,
                    version = vName,
                    description = vDesc,
                    forceUpdate = isForce,
                    cancelListener = onIgnore,
                    confirmListener = onDownload
                )

                holder.element = dialog
                // The dismiss listener is attached before show, so every way the dialog closes
                // reaches the updater.
                dialog.setOnDismissListener(UpdateDismissListener(updater))
                dialog.show()
            }

            // [ApiCallbackHandler]
            // Delivers an empty success response.
            else -> {
                // Every kind not listed above lands here, so the target must then be an
                // ApiCallbackHandler.
                target as ApiCallbackHandler<*>
                target.handleAccountResult(BaseRespEntity(0, "succ", null))
            }
        }
    }
}
