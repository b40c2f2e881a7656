package doka.ui

import android.view.View
import com.obrilix.doka.view.TabBarView

/**
 * A unified [View.OnClickListener] for the [TabBarView] tabs.
 * Selects the tab given by [kind] on the parent [TabBarView].
 *
 * @param view The [TabBarView] instance to be updated upon selection.
 * @param kind Index of the tab to select (values above 1 select tab 2).
 */
class TabBarClickListener(private val view: TabBarView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every kind above 1, and any negative kind, selects tab 2.
        when (kind) {
            0 -> {
                view.setSelectedTab(0)
            }

            1 -> {
                // Only tab 1 shows the gallery label and hides the gallery image. The other tabs
                // leave both views as they are.
                view.galleryLabel.visibility = View.VISIBLE
                view.galleryImage.visibility = View.GONE
                view.setSelectedTab(1)
            }

            else -> {
                view.setSelectedTab(2)
            }
        }
    }
}
