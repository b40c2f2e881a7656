/*
 * After the capture snapshot fades out, removes its overlay layer and recycles the bitmap. It then
 * fades the preview glow border over 300 ms before running DelayedCameraTask with code 7.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 拍照快照淡出动画结束回调
 */
internal class SnapshotFadeListener(
    private val container: ViewGroup,
    private val layer: FrameLayout,
    private val snapshot: Bitmap,
    private val fragment: CameraFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        container.removeView(layer)
        snapshot.recycle()
        fragment.binding.previewGlowBorder.animate().alpha(0f).setStartDelay(0).setDuration(300).withEndAction(DelayedCameraTask(fragment, 7)).start()
    }
}
