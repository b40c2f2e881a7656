/*
 * Shows each picture Uri in a zoomable PhotoView, loading it through Glide as a bitmap.
 */
package com.obrilix.doka.adapter

import android.net.Uri

import app.res.ViewIds
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView

class LookPictureAdapter(layoutResId: Int, data: MutableList<Uri>?) :
    BaseQuickAdapter<Uri, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Uri) {
        val ivPicture = holder.getView<PhotoView>(ViewIds.ivPicture)

        // asBitmap makes Glide decode a still bitmap, so animated images show only one frame.
        Glide.with(context).asBitmap().load(item).into(ivPicture)


    }
}
