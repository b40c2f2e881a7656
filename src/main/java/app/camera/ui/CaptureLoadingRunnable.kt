/*
 * Runnable that puts the capture button into or out of a loading state by swapping its icon and
 * starting or cancelling the given animator.
 */
package app.camera.ui

import android.animation.ObjectAnimator
import app.res.DrawableResources

class CaptureLoadingRunnable private constructor(private val type: Int, private val animator: ObjectAnimator, private val fragment: CameraFragment) : Runnable {
    /**
     * Argument order alone picks the mode: fragment first gives type 0 (loading icon, then start),
     * animator first gives type 1 (cancel, then normal icon).
     */
    constructor(fragment: CameraFragment, animator: ObjectAnimator) : this(0, animator, fragment)
    constructor(animator: ObjectAnimator, fragment: CameraFragment) : this(1, animator, fragment)

    override fun run() {
        if (type == 0) {
            fragment.binding.ivCapture.setImageResource(DrawableResources.ic_capture_loading)
            animator.start()
        } else {
            animator.cancel()
            fragment.binding.ivCapture.setImageResource(DrawableResources.ic_capture)
        }
    }
}
