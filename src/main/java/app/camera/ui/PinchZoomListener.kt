package app.camera.ui

import android.view.ScaleGestureDetector

/**
 * 双指缩放监听
 */
internal class PinchZoomListener(private val context: CameraFragment) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // Zoom is ignored when lensFacing is 1. Returning false makes the detector keep
        // accumulating the scale.
        if (context.lensFacing == 1) return false
        // Scale factors multiply, so 2.0 pinched by 1.1 becomes 2.2, then clamped to min..max.
        context.zoomRatio = (context.zoomRatio * detector.scaleFactor).coerceIn(
            context.minZoomRatio,
            context.maxZoomRatio
        )
        context.setZoom(context.zoomRatio)
        return true
    }
}
