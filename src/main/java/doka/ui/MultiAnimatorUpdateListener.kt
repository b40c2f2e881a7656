package doka.ui

import android.animation.ValueAnimator
import app.common.scaleAndOffset
import com.obrilix.doka.view.CameraMaskView
import com.obrilix.doka.view.GradientBorderView
import com.obrilix.doka.view.TabBarView
import app.camera.ui.CameraFragment

/**
 * [ValueAnimator.AnimatorUpdateListener]
 *
 * A generic [ValueAnimator.AnimatorUpdateListener] that
 * handles multiple types of animation behaviors based on a provided [kind].
 *
 * ### Supported Animation Kinds:
 * - **Type 0 ([CameraMaskView])**: Recomputes the aspect ratio from the animated fraction.
 * - **Type 1 ([GradientBorderView])**: Updates the border alpha value.
 * - **Type 2 ([TabBarView])**: Updates the horizontal translation of the tab slider.
 * - **Other types ([CameraFragment])**: Passes the animated value to the zoom setter.
 */
class MultiAnimatorUpdateListener(
    private val target: Any,
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Invoked whenever the animation value changes.
     *
     * Applies the animation progress to the target.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // target is cast per kind, so the kind given at construction must match the target's type,
        // or the first frame throws.
        when (kind) {
            // [Type 0 - CameraMaskView]
            0 -> {
                val view = target as CameraMaskView
                // Uses the animated fraction rather than the animated value, so the animator
                // supplies only timing. startRatio and targetRatio are re-read on every frame.
                val animatedFraction = animation.animatedFraction
                val startValue = view.startRatio
                view.aspectRatio = scaleAndOffset(view.targetRatio, startValue, animatedFraction, startValue)
                view.invalidate()
            }

            // [Type 1 - GradientBorderView]
            1 -> {
                val view = target as GradientBorderView
                // Kinds 1, 2 and the default branch cast animatedValue to Float, so these need a
                // float animator.
                val value = animation.animatedValue as Float
                view.borderAlpha = value
                view.invalidate()
            }

            // [Type 2 - TabBarView]
            2 -> {
                val view = target as TabBarView
                // No invalidate is needed here, because setting translationX on a View already
                // triggers its redraw.
                view.slider.translationX = animation.animatedValue as Float
            }

            // [Other types - CameraFragment]
            else -> {
                val fragment = target as CameraFragment
                fragment.setZoom(animation.animatedValue as Float)
            }
        }
    }
}
