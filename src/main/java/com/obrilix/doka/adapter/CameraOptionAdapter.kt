package com.obrilix.doka.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.res.ViewIds
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obrilix.doka.entity.CameraOptionItem

/**
 * Adapter for the camera option list; each option shows its icon and name, dimmed unless selected.
 */
class CameraOptionAdapter(layoutResId: Int, data: MutableList<CameraOptionItem>?) :
    BaseQuickAdapter<CameraOptionItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Every field is set on each bind because recycled holders keep the previous item's alpha,
     * selection state and text colour.
     */
    override fun convert(holder: BaseViewHolder, item: CameraOptionItem) {
        val ivIcon = holder.getView<ImageView>(ViewIds.ivOptionIcon)
        val tvName = holder.getView<TextView>(ViewIds.tvOptionName)

        ivIcon.setImageResource(item.iconRes)
        tvName.text = item.name

        // 更新透明度效果：未选中时只显示 50% 透明度，选中时显示 100% 透明度
        val alpha = if (item.selected) 1.0f else 0.5f

        ivIcon.alpha = alpha
        // The text's dimming is its colour below, so its view alpha stays whole.
        tvName.alpha = 1.0f

        ivIcon.isSelected = item.selected

        if (item.selected) {
            tvName.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        } else {
            // This colour alone makes unselected text about half transparent.
            tvName.setTextColor(Color.parseColor("#80FFFFFF")) // 50%透明度的白色
        }
    }
}
