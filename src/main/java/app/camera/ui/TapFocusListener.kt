/*
 * Turns a single tap into a photo capture when touch shot is enabled, and into tap-to-focus
 * otherwise. Tap-to-focus sends the tap to the camera service, springs a focus ring in at the tap
 * point and shows the exposure slider with its auto-hide timer restarted.
 */
package app.camera.ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import doka.ui.OutlineDrawable

/**
 * 点击对焦手势监听
 */
internal class TapFocusListener(private val fragment: CameraFragment) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true from onDown is what lets GestureDetector go on to report the single tap.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (fragment.touchShotEnabled) {
            fragment.takePhoto()
        } else {
            val service = fragment.cameraService
            val b = fragment.binding
            val x = e.x
            val y = e.y
            service?.focusAt(x, y, b.glSurfaceView.width, b.glSurfaceView.height)
            val target = b.focusPoint
            // 每次对焦都重新设置描边背景，边框粗细为 1dp（转为 px）
            target.background = OutlineDrawable(target).also { it.setStrokeWidth(fragment.dpToPx(1)) }
            target.visibility = View.VISIBLE
            // Centers the ring on the tap: with an 80 px ring and x at 300, translationX becomes
            // 260.
            target.translationX = x - target.width / 2f
            target.translationY = y - target.height / 2f
            target.alpha = 0f
            target.scaleX = 1.5f
            target.scaleY = 1.5f
            val alpha = SpringAnimation(target, DynamicAnimation.ALPHA, 1f).also {
                it.spring.stiffness = 800f
                // A low damping ratio makes the fade-in overshoot before it settles; the end
                // listener takes over when the alpha spring finishes.
                it.spring.dampingRatio = 0.35f
                it.addEndListener(AlphaFadeEndListener(target))
                it.start()
            }
            val scaleX = SpringAnimation(target, DynamicAnimation.SCALE_X, 1f).also {
                it.spring.stiffness = 800f
                it.start()
            }
            val scaleY = SpringAnimation(target, DynamicAnimation.SCALE_Y, 1f).also {
                it.spring.stiffness = 800f
                it.start()
            }
            fragment.updateExposureSlider()
            b.seekbarExposure.visibility = View.VISIBLE
            fragment.scheduleHideExposure()
        }
        return true
    }
}
