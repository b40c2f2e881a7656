package doka.ui

import com.obrilix.doka.view.TabBarView

/**
 * [Runnable]
 *
 * A generic [Runnable] for [TabBarView] operations selected by [kind].
 *
 * ### Supported Operations:
 * - **Type 0 ([TabBarView])**: Moves the selection slider without the flag set.
 * - **Other types ([TabBarView])**: Applies the blur effect.
 */
class TabBarRunnable(private val view: TabBarView, private val kind: Int) : Runnable {
    override fun run() {
        // Kind 0 passes false to moveSlider. Every other kind applies the blur effect instead.
        when (kind) {
            0 -> {
                view.moveSlider(false)
            }
            else -> {
                TabBarView.applyBlurEffect(view)
            }
        }
    }
}
