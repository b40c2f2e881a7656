package app.camera.ui

import android.widget.ImageView

class FilterScrollRunnable(private val fragment: CameraFragment, private val filterIndex: Int, private val type: Int) : Runnable {
    override fun run() {
        if (type == 0) {
            // filterBinding must be non-null here. The strip scrolls so the thumbnail tagged
            // filterIndex sits 40dp from its left edge; if no child matches, nothing scrolls.
            for (i in 0 until fragment.filterBinding!!.filterContainer.childCount) {
                val child = fragment.filterBinding!!.filterContainer.getChildAt(i)
                if (child is ImageView && child.tag == filterIndex) {
                    fragment.filterBinding!!.svFilter.smoothScrollTo(child.left - fragment.dpToPx(40), 0)
                    break
                }
            }
        } else {
            fragment.applyFilter(filterIndex)
        }
    }
}
