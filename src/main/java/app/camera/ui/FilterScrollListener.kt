package app.camera.ui

import android.view.View
import app.camera.options.FilterType

class FilterScrollListener(private val fragment: CameraFragment, private val seriesIds: List<Int>) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // While scrollingToSeries is set, the series is not recomputed from the scroll position.
        if (!fragment.scrollingToSeries) {
            var type = fragment.filterSeries
            // Last series whose start offset has been scrolled past
            for (id in seriesIds.reversed()) {
                // A missing offset counts as 0. Example: with offsets 0, 600 and 1200 and 40dp =
                // 120px, scrollX 500 passes 600 − 120 = 480, so the second series wins.
                if (scrollX >= (fragment.seriesOffsets[id] ?: 0) - fragment.dpToPx(40)) {
                    // This throws if an id has no matching FilterType.
                    type = FilterType.values().first { it.id == id }
                    break
                }
            }
            if (type != fragment.filterSeries) {
                fragment.filterSeries = type
                fragment.updateSeriesTabs()
                val target = fragment.filterBinding!!.categoryContainer.findViewWithTag<View>(fragment.filterSeries.id)
                if (target != null) {
                    val left = target.left
                    val right = target.right
                    val currentScroll = fragment.filterBinding!!.svCategory.scrollX
                    val currentRight = currentScroll + fragment.filterBinding!!.svCategory.width
                    // The tab strip scrolls only when the tab is partly off-screen, and it lands
                    // 20dp from the left.
                    if (left < currentScroll || right > currentRight) {
                        fragment.filterBinding!!.svCategory.smoothScrollTo(left - fragment.dpToPx(20), 0)
                    }
                }
            }
        } else if (Math.abs(scrollX - (fragment.seriesOffsets[fragment.filterSeries.id] ?: 0)) < 5) {
            // scrollingToSeries clears once scrollX comes within 5px of the current series' recorded
            // offset.
            fragment.scrollingToSeries = false
        }
    }
}
