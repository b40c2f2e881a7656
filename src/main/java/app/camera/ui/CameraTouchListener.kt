/*
 * Routes camera preview touches through a pinch-zoom detector and a gesture detector, and the
 * pinch takes priority while it is in progress.
 */
package app.camera.ui

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.view.GestureDetectorCompat

internal class CameraTouchListener(
    private val owner: CameraFragment,
    private val scaleDetector: ScaleGestureDetector,
    private val gestureDetector: GestureDetectorCompat
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Each new touch closes the zoom dial and option card before any gesture is read.
        if (event.action == MotionEvent.ACTION_DOWN) {
            owner.hideZoomDial()
            owner.hideOptionCard()
        }
        // The scale detector sees every event, but the gesture detector is fed only when no pinch
        // is in progress.
        val scaleHandled = scaleDetector.onTouchEvent(event)
        return if (!scaleDetector.isInProgress) {
            val gestureHandled = gestureDetector.onTouchEvent(event)
            view.performClick()
            gestureHandled || scaleHandled
        } else {
            view.performClick()
            scaleHandled
        }
    }
}
