/*
 * Restores screen state when a popup closes: type 0 shows the camera's zoom-ratio group again, any
 * other type sets the gallery activity window's alpha back to fully opaque.
 */
package app.camera.ui

import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment

class PopupDismissListener(private val fragment: Fragment, private val type: Int) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        // The cast must match type, since a fragment of the other class throws ClassCastException.
        if (type == 0) {
            (fragment as CameraFragment).binding.rgZoomRatio.visibility = View.VISIBLE
        } else {
            val window = (fragment as GalleryFragment).requireActivity().window
            val params = window.attributes
            params.alpha = 1f
            window.attributes = params
        }
    }
}
