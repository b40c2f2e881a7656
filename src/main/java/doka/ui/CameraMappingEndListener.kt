package doka.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.obrilix.doka.view.CameraMappingView

/**
 * [AnimatorListenerAdapter]
 *
 * A listener for [CameraMappingView] that, once an animation ends,
 * schedules the zoom animation back to the preview scale.
 */
class CameraMappingEndListener(private val view: CameraMappingView) : AnimatorListenerAdapter() {

    /**
     * [Animator.onAnimationEnd]
     *
     * Posts the kind-0 [DispatchRunnable] on the view's handler after 100 ms.
     */
    override fun onAnimationEnd(animation: Animator) {
        // Posts the kind-0 zoom-back task 100 ms after the end. It runs on the thread of the
        // view's mainHandler, not inside this callback.
        view.mainHandler.postDelayed(DispatchRunnable(view, 0), 100L)
    }
}
