package app.camera.ui

import android.view.MotionEvent
import android.view.View

class TouchFeedbackListener(private val fragment: Any, private val type: Int) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (type) {
            0 -> { // Filter Scroll
                // Any press or drag on the strip clears scrollingToSeries, so the scroll position picks
                // the series again; returning false lets the scroll view still handle the event.
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    (fragment as CameraFragment).scrollingToSeries = false
                }
                return false
            }
            1 -> { // Capture Button
                val camera = fragment as CameraFragment
                if (event.action == MotionEvent.ACTION_DOWN) {
                    camera.hideOptionCard()
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).start()
                } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    // Both restore the scale; only UP takes the photo, a cancelled press takes none.
                    v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                    if (event.action == MotionEvent.ACTION_UP) camera.takePhoto()
                }
                // This runs for every event type, and the event is always consumed.
                v.performClick()
                return true
            }
        }
        // Any other type leaves the event to the view.
        return false
    }
}
