/*
 * Slides an old image left while shrinking a right container by the same amount, both scaled by
 * the animated fraction of width.
 */
package app.camera.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageView

class ImageSlideListener(
    private val width: Int,
    private val rightContainer: FrameLayout,
    private val ivOld: ImageView
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        // For example, width 1000 and value 0.3 leave the container 700 wide and shift the image
        // by -300.
        val visibleWidth = (width * value).toInt()
        rightContainer.layoutParams = rightContainer.layoutParams.apply {
            this.width = (this@ImageSlideListener.width - visibleWidth)
        }
        ivOld.translationX = -visibleWidth.toFloat()
    }
}
