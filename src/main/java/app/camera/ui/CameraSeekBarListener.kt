/*
 * Handles two sliders, chosen by type. Type 0 maps 0–100 progress onto the fragment's exposure
 * compensation range and sends changed values to the camera service. Any other type moves the
 * filter value label, passes the intensity to the GL renderer and stores it on the selected
 * filter. The exposure branch returns early while updatingExposureSlider is set, so code-driven
 * slider updates don't write back to the camera. Every exposure touch event restarts the auto-hide
 * timer.
 */
package app.camera.ui

import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * 滑动条统一监听器
 * [type] 0: 曝光补偿  1: 滤镜强度
 */
internal class CameraSeekBarListener(
    private val fragment: CameraFragment,
    private val type: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (type) {
            0 -> {
                if (fragment.updatingExposureSlider) return
                val max = fragment.maxExposureCompensation
                val min = fragment.minExposureCompensation
                // The mapping is linear and truncated toward zero: with min -12, max 12 and
                // progress 75 it gives 0.75*24-12 = 6, while progress 10 gives -9.6, truncated to
                // -9. Equal bounds leave no range, so 0 is used.
                val target = if (min == max) 0 else {
                    val p = progress.coerceIn(0, 100).toFloat() / 100f
                    (p * (max - min) + min).toInt().coerceIn(min, max)
                }
                // Only a changed value reaches the camera service, so a drag doesn't repeat
                // identical calls.
                if (target != fragment.exposureCompensation) {
                    fragment.exposureCompensation = target
                    fragment.cameraService?.setExposureCompensation(target)
                }
                fragment.scheduleHideExposure()
            }
            else -> {
                val labelLayout = fragment.filterBinding!!.seekbar
                val bounds = labelLayout.seekBar.progressDrawable.bounds
                val layoutParams = labelLayout.label.layoutParams as LinearLayout.LayoutParams
                labelLayout.label.text = progress.toString()
                val textPaint = labelLayout.textPaint
                val textBound = labelLayout.textBounds
                textPaint.getTextBounds("0", 0, "0".length, textBound)
                labelLayout.labelWidth = textBound.width()
                // The offset follows the thumb: a 500 px track at progress 50 of 100 gives 250,
                // plus the margin and the measured width of one digit.
                val labelOffset = (bounds.width() * labelLayout.seekBar.progress) / labelLayout.seekBar.max + labelLayout.labelMargin + labelLayout.labelWidth
                layoutParams.leftMargin = labelOffset
                labelLayout.label.layoutParams = layoutParams

                // 动态更新 GL 渲染器强度
                val ratio = progress / 100f
                fragment.binding.glSurfaceView.renderer.setIntensity(ratio)
                
                // 记录当前滤镜的强度
                if (fragment.filterIndex >= 0) {
                    fragment.filters[fragment.filterIndex].intensity = progress
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (type) {
            0 -> fragment.scheduleHideExposure()
            else -> {}
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (type) {
            0 -> fragment.scheduleHideExposure()
            else -> {}
        }
    }

}
