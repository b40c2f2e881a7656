/*
 * Applies a zoom preset, chosen by the checked button's position, when a zoom RadioGroup button is
 * checked.
 */
package app.camera.ui

import android.view.View
import android.widget.RadioGroup

internal class ZoomPresetListener(
    private val owner: CameraFragment
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Skipped while updatingZoomButtons is set, so check changes made in code do not zoom
        // again.
        if (owner.updatingZoomButtons) return
        owner.hideOptionCard()
        val view = group.findViewById<View>(checkedId)
        val index = group.indexOfChild(view)
        // Gives null, so nothing happens, when the index is beyond zoomPresets or is -1 because
        // checkedId matches no child.
        val ratio = owner.zoomPresets.getOrNull(index)
        if (ratio != null) {
            owner.setZoom(ratio)
        }
    }
}
