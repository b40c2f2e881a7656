package doka.ui

import com.obrilix.doka.view.TabBarView

/**
 * [Runnable]
 *
 * A reusable [Runnable] that passes a boolean flag to a target,
 * with the operation selected by [kind].
 *
 * ### Supported Operations:
 * - **Type 0**: Moves the slider of a [TabBarView].
 */
class FlagRunnable : Runnable {

    // The internal storage for the boolean state to be processed.
    private val flag: Boolean

    // The target object to be manipulated.
    private val target: Any

    // Identifies which task/instance this runnable should represent.
    private val kind: Int

    /**
     * Constructs a [FlagRunnable] with specific target and flag.
     */
    constructor(target: Any, flag: Boolean, kind: Int) {
        this.kind = kind
        this.target = target
        this.flag = flag
    }

    /**
     * Logic dispatcher for [FlagRunnable].
     * Executes the appropriate block based on the assigned [kind].
     */
    override fun run() {
        // target is cast by kind, so kind must be paired with the matching type or run throws.
        when (kind) {

            // [TabBarView] Moves the tab bar slider.
            0 -> {
                (target as TabBarView).moveSlider(flag)
            }

        }
    }
}
