/*
 * Turns taps on the option card into CameraFragment state, persisted flags and an immediate redraw
 * of the tapped item.
 */
package app.camera.ui

import android.view.View
import app.camera.options.CameraOption
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.obrilix.doka.entity.CameraOptionItem
import com.obrilix.doka.library.util.MMKVUtil

/**
 * Item click of the camera option card: toggles the tapped option, stores it under its MMKV key
 * and applies it (flash to the camera service, level gauge visibility); touch shot and keep
 * original are read when a tap or a capture happens.
 */
internal class OptionItemClickListener(private val fragment: CameraFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as CameraOptionItem
        // Toggled first, so every branch below and the stored value see the new state.
        item.selected = !item.selected
        when (item.type) {
            CameraOption.FLASH -> {
                fragment.flashEnabled = item.selected
                // When cameraService is null, only the fragment flag changes, and the flag is
                // still stored below.
                fragment.cameraService?.setFlashEnabled(item.selected)
            }
            CameraOption.TOUCH_SHOT -> fragment.touchShotEnabled = item.selected
            CameraOption.GRADIENT -> {
                fragment.gradientEnabled = item.selected
                // GONE also removes the gauge from layout, not just from sight.
                fragment.binding.cameraLevelGaugeView.visibility = if (item.selected) View.VISIBLE else View.GONE
            }
            CameraOption.SAVE_RAW -> fragment.saveRawEnabled = item.selected
        }
        // The keys are the option names: FLASH, TOUCH_SHOT, GRADIENT, SAVE_RAW.
        MMKVUtil.putBoolean(item.type.name, item.selected)
        // Rebinds only this row so that its selected look matches the new value.
        adapter.notifyItemChanged(position)
    }
}
