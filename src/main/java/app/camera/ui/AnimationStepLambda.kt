package app.camera.ui

import android.animation.ValueAnimator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import doka.ui.MultiAnimatorUpdateListener

class AnimationStepLambda(
    private val owner: CameraFragment,
    private val switchId: Int
) : (Any) -> Unit {
    /**
     * value must be a Number in every branch. 0 animates zoom, 1 applies a slider value, and any
     * other id only reschedules auto-hide.
     */
    override fun invoke(value: Any) {
        when (switchId) {
            0 -> {
                val duration = (value as Number).toLong()
                // scanResult must be non-null here or this throws.
                val base = owner.scanResult!!.exifFocalLength.toFloat()
                // With a zoom range of 1 to 10, a focal length of 26 animates to 10.
                val target = base.coerceIn(owner.minZoomRatio, owner.maxZoomRatio)
                ValueAnimator.ofFloat(owner.zoomRatio, target).apply {
                    this.duration = duration
                    interpolator = LinearOutSlowInInterpolator()
                    addUpdateListener(MultiAnimatorUpdateListener(owner, 5))
                    start()
                }
            }
            1 -> {
                val zoom = (value as Number).toFloat()
                // Changes made while updatingZoomButtons is set do not reapply zoom or touch the hide
                // timers.
                if (!owner.updatingZoomButtons) {
                    owner.setZoom(zoom)
                    owner.scheduleHideZoomDial()
                }
            }
            else -> {
                (value as Number).toFloat()
                owner.scheduleHideZoomDial()
            }
        }
    }
}
