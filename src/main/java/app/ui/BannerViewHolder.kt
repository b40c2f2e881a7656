/*
 * Looks up the row's image and description views once, so each bind can reuse them without
 * searching again.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

/**
 * Banner视图持有类
 */
class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(ViewIds.ivImage)
    val descriptionView: TextView = itemView.findViewById(ViewIds.tvDesc)
}
