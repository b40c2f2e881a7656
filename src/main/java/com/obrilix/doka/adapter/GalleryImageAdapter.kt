/*
 * Shows each gallery image in a cell by loading the item's uri with Glide, scaled to fill the view
 * and cropped.
 */
package com.obrilix.doka.adapter

import android.widget.ImageView

import app.res.ViewIds
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obrilix.doka.entity.GalleryImageItem

class GalleryImageAdapter : BaseQuickAdapter<GalleryImageItem, BaseViewHolder>(0) {


    override fun convert(holder: BaseViewHolder, item: GalleryImageItem) {
        val imageView = holder.getView<ImageView>(ViewIds.imageView)
        // Glide ties the request to this adapter's context, and binding the same view again
        // replaces its earlier load.
        Glide.with(context)
                .load(item.uri)
                .centerCrop()
                .into(imageView)
    }
}
