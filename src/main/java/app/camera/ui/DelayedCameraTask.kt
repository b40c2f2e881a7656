/*
 * Runs one deferred UI action on a CameraFragment, chosen by the integer type fixed at
 * construction. This lets a single Runnable class be posted for hiding controls, swapping the zoom
 * dial for the ratio buttons, starting scene recognition or resetting the glow border. The binding
 * is read when the task runs, not when it is built.
 */
package app.camera.ui

import android.view.View

class DelayedCameraTask(
    private val owner: CameraFragment,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> { // hideExposureDelayed
                owner.binding.seekbarExposure.visibility = View.GONE
            }
            1 -> { // hideZoomDial
                owner.hideZoomDial()
            }
            2 -> { // showZoomRatioAfterDial
                val b = owner.binding
                b.zoomDialView.visibility = View.GONE
                b.rgZoomRatio.visibility = View.VISIBLE
            }
            3 -> { // recognition task
                // Recognition starts only while loading is set, no recognition is running, and the
                // camera service is null or reports no frame analysis; clearing loading first
                // means a repeated run does nothing.
                if (owner.loading && owner.cameraService?.supportsFrameAnalysis() != true && !owner.recognizing) {
                    owner.loading = false
                    owner.recognizeScene()
                }
            }
            4 -> { // ring alignment hint
                owner.showHighlightedText("请对准彩色圆环", null)
            }
            5 -> { // ai hide
                // Skips the work when the fragment is not added or its backing binding is null, so
                // a late run touches no views.
                if (owner.isAdded && owner._binding != null) {
                    owner.binding.tvAiFilterTip.visibility = View.GONE
                    owner.binding.tvAiScanHud.visibility = View.GONE
                }
            }
            6 -> { // simple recognition task
                if (owner.loading && owner.cameraService?.supportsFrameAnalysis() != true && !owner.recognizing) {
                    owner.loading = false
                    owner.recognizeScene()
                }
            }
            else -> { // glow task
                // Any type outside 0 to 6 ends here, which returns the border to hidden, full
                // alpha and zero start delay.
                val b = owner.binding
                b.previewGlowBorder.visibility = View.GONE
                b.previewGlowBorder.alpha = 1f
                b.previewGlowBorder.animate().setStartDelay(0)
            }
        }
    }
}
