/*
 * Starts an AI scan. It resets the fragment's scan flags, releases held frames, shows the scanning
 * UI and dims the ratio button. The first run after frameAnalysisEnabled is cleared either
 * restarts a CameraX camera with the saved extension mode or turns frame analysis on directly.
 * After that, it either falls back to recognizeScene when no frame-analysis path exists, or
 * schedules DelayedCameraTask 6 after a ratio change. Setting loading to true lets FrameAnalyzer
 * upload the next frame.
 */
package app.camera.ui

import android.view.View
import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.camerabase.helper.CameraExtensionPrefs
import com.obrilix.doka.camerasdk.camerax.CameraXService
import app.res.DrawableResources

class ScanStartAction(
    private val fragment: CameraFragment,
    private val ratioChanged: Boolean
) : () -> Unit {
    override fun invoke() {
        // Returns early when the fragment is detached or its view is gone, because binding is used
        // below.
        if (!fragment.isAdded || fragment._binding == null) return

        fragment.loading = true
        fragment.recognizing = false
        fragment.zoomEffectStarted = false
        fragment.releaseFrames()
        
        fragment.showHighlightedText("AI正在分析画面，请保持手机稳定", "请保持手机稳定")
        // Drops every callback still pending on mainHandler, so tasks posted by an earlier scan do
        // not run during this one.
        fragment.mainHandler.removeCallbacksAndMessages(null)

        val binding = fragment.binding
        binding.tvAiFilterTip.visibility = View.GONE
        binding.llAiScanAction.visibility = View.GONE
        binding.ivAiScanState.visibility = View.VISIBLE
        binding.ivAiScanState.setImageResource(DrawableResources.ic_scanning)
        binding.ivRatio.isClickable = false
        binding.ivRatio.alpha = 0.5f
        binding.scanAnimationView.visibility = View.VISIBLE
        binding.scanAnimationView.playAnimation()

        val restarted: Boolean
        // Both branches set frameAnalysisEnabled, so this block runs once until the flag is
        // reset.
        if (!fragment.frameAnalysisEnabled) {
            val enabledMode = CameraExtensionPrefs.enabledMode
            if (enabledMode != CameraExtensionMode.NONE && fragment.cameraService is CameraXService) {
                fragment.extensionMode = enabledMode
                fragment.frameAnalysisEnabled = true
                // The saved mode is used up here, so a later run takes the branch without a
                // restart.
                CameraExtensionPrefs.enabledMode = CameraExtensionMode.NONE
                fragment.restartCamera()
                restarted = true
            } else {
                fragment.frameAnalysisEnabled = true
                fragment.extensionMode = null
                // Without a restart, analysis is switched on in place with no extension mode.
                fragment.updateAnalysis()
                restarted = false
            }
        } else {
            restarted = false
        }

        val service = fragment.cameraService
        // With no restart, no ratio change and no frame analysis, this falls back to recognizeScene.
        // loading is cleared so FrameAnalyzer uploads nothing.
        if (!restarted && !ratioChanged && (service == null || !service.supportsFrameAnalysis())) {
            fragment.loading = false
            fragment.recognizeScene()
            return
        }

        // After a ratio change, DelayedCameraTask 6 runs 400 ms later, but only when the camera was not
        // restarted.
        if (!restarted && ratioChanged) {
            fragment.binding.glSurfaceView.postDelayed(
                DelayedCameraTask(
                    fragment,
                    6
                ), 400
            )
        }
    }
}
