/*
 * Whenever an animation it is attached to ends, canceled or not, starts a new spring that fades
 * the view's alpha to 0, softer than the library's default stiffness.
 */
package app.camera.ui

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

class AlphaFadeEndListener(private val view: View) : DynamicAnimation.OnAnimationEndListener {
    override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
        SpringAnimation(view, DynamicAnimation.ALPHA, 0f).apply {
            spring.stiffness = 100f
        }.start()
    }
}
