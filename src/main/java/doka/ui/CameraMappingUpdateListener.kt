package doka.ui

import android.animation.ValueAnimator
import com.obrilix.doka.view.CameraMappingView

/**
 * [ValueAnimator.AnimatorUpdateListener]
 *
 * An [ValueAnimator.AnimatorUpdateListener] for [CameraMappingView], selected by [kind].
 *
 * ### Supported Animation Kinds:
 * - **Type 0 ([CameraMappingView])**: Writes the animated value into the zoom scale.
 * - **Other types ([CameraMappingView])**: Writes the animated value into the zoom scale.
 */
class CameraMappingUpdateListener(
    private val view: CameraMappingView,
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Invoked whenever the animation value changes.
     *
     * Copies the current animated value into the zoom scale of the [CameraMappingView]
     * and triggers a redraw.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Both branches write the animated value into zoomScale and redraw, so kind does not
        // change the result. The preview-scale animation passes 1.
        when (kind) {

            // [Type 0]
            0 -> {

                // animatedValue is cast to Float, so this listener may only be attached to float
                // animators such as ValueAnimator.ofFloat. Any other value type throws
                // ClassCastException on the first frame.
                view.apply {
                    // Get the currently interpolated value from the animator
                    val value = animation.animatedValue as Float

                    // Apply the value to the zoom scale property
                    zoomScale = value

                    // Invalidate to trigger a re-draw of the view
                    invalidate()
                }
            }

            // [Other types] Used by the zoom animation back to the preview scale.
            else -> {

                view.apply {
                    // Extract the current per-frame floating point value
                    val value = animation.animatedValue as Float

                    // Update the internal zoom scale
                    zoomScale = value

                    // Schedule a UI update
                    invalidate()
                }
            }
        }
    }
}
