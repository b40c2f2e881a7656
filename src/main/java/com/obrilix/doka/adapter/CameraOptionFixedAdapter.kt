package com.obrilix.doka.adapter

import android.widget.ImageView

import app.res.ViewIds
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CameraOptionFixedAdapter :
    BaseQuickAdapter<Int, BaseViewHolder>(0) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        val ivIcon = holder.getView<ImageView>(ViewIds.ivOptionIcon)

        // 每行固定显示 3 项
        holder.itemView.layoutParams.apply {
            val screenWidth = holder.itemView.context.resources.displayMetrics.widthPixels
            // 12 dp of padding on each side, e.g. 66 px at density 2.75.
            val horizontalPadding = (12 * 2 * context.resources.displayMetrics.density).toInt()
            // Each cell gets a third of the rest, e.g. (1080 - 66) / 3 = 338 px.
            width = (screenWidth - horizontalPadding) / 3
        }

        ivIcon.setImageResource(item)

    }
}
