/*
 * Multiplies the zoom ratio by each pinch scale factor, clamps it to the fragment's range and
 * applies it, e.g. 2.0 times 1.1 gives 2.2. Lens facing 1 ignores pinches.
 */
package app.camera.ui

import android.view.ScaleGestureDetector

/**
 * 双指缩放监听
 */
internal class PinchZoomListener(private val fragment: CameraFragment) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (fragment.lensFacing == 1) return false
        fragment.zoomRatio = (fragment.zoomRatio * detector.scaleFactor).coerceIn(
            fragment.minZoomRatio,
            fragment.maxZoomRatio
        )
        fragment.setZoom(fragment.zoomRatio)
        return true
    }
}
