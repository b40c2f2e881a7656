package doka.ui

import android.animation.Animator
import android.view.View
import com.obrilix.doka.view.CameraMappingView
import com.obrilix.doka.view.TabBarView

/**
 * [Animator.AnimatorListener]
 *
 * An animator listener whose behaviour is selected by the [kind] parameter.
 *
 * ### Animation Phases (Kinds):
 * - **Type 0 ([CameraMappingView])**: Restores the view state and fires the completion callback when the animation ends.
 * - **Other types ([TabBarView])**: Stretches the tab slider while the animation starts and restores it when it ends.
 */
class ScaleAnimatorListener(private val view: View, private val kind: Int) : Animator.AnimatorListener {

    /**
     * Every kind other than 0 casts the view to TabBarView, so passing any other view with those
     * kinds throws.
     */
    override fun onAnimationStart(animation: Animator) {
        when (kind) {

            // [Type 0] For the CameraMappingView controller.
            // Nothing happens when the animation starts.
            0 -> {

            }

            // [TabBarView] Stretch the slider.
            else -> {
                view as TabBarView
                // Stretches the slider to 1.1 wide and 1.25 tall over 50 ms. onAnimationEnd brings
                // both back to 1 over the same 50 ms.
                view.slider.animate().scaleX(1.1f).scaleY(1.25f).setDuration(50L).start()
            }
        }
    }

    /**
     * [Animator.onAnimationEnd]
     */
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {

            // [Type 0] For the CameraMappingView controller.
            0 -> {
                view as CameraMappingView

                // Reset functional states and current scale
                view.active = false
                // Snapping zoomScale to previewScale makes the final state exact, whatever value
                // the last update frame wrote.
                view.zoomScale = view.previewScale

                // Force redraw
                view.invalidate()

                // Notify the parent logic
                view.onEffectFinished?.invoke()
            }

            // [TabBarView] Restore the slider's scale.
            else -> {
                view as TabBarView
                view.slider.animate().scaleX(1f).scaleY(1f).setDuration(50L).start()
            }
        }
    }

    /**
     * [Animator.onAnimationCancel]
     */
    override fun onAnimationCancel(animation: Animator) {
        // Cancel and repeat do nothing for any kind. A cancelled Android animator still delivers
        // onAnimationEnd, so the reset there runs anyway.
        when (kind) {

            // [Type 0] For the CameraMappingView controller.
            0 -> {

            }
        }
    }

    /**
     * [Animator.onAnimationRepeat]
     */
    override fun onAnimationRepeat(animation: Animator) {
        when (kind) {

            // [Type 0] For the CameraMappingView controller.
            0 -> {

            }
        }
    }
}
