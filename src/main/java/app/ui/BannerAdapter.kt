/*
 * Shows a fixed list of guide items in a RecyclerView. Each row inflates the banner layout into a
 * BannerViewHolder. Binding then sets the item's image and its text, with the first occurrence of
 * the highlight keyword drawn bold in light blue.
 */
package app.ui

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutIds

/**
 * Banner适配器
 */
class BannerAdapter(private val items: List<GuideItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 创建视图holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_guide_banner, parent, false)
        return BannerViewHolder(view)
    }

    /**
     * 绑定视图Holder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast holds because onCreateViewHolder only ever creates BannerViewHolder instances.
        val viewHolder = holder as BannerViewHolder

        // 绑定图片资源
        viewHolder.imageView.setImageResource(item.imageRes)

        // 构建高亮文字
        val spannableString = SpannableStringBuilder(item.text)
        val keyword = item.highlightText
        // An empty keyword, or one absent from the text, leaves the text unstyled. Only the first
        // match gets styled: for example, keyword "ab" in "xabab" gives start 1 and end 3, so
        // indices 1 and 2 are coloured.
        if (keyword.isNotEmpty()) {
            val start = item.text.indexOf(keyword)
            if (start != -1) {
                val end = start + keyword.length

                // 设置样式：浅蓝色、粗体
                val color = Color.parseColor("#52C5FB")
                spannableString.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // 设置文字
        viewHolder.descriptionView.text = spannableString
    }

    /**
     * 获取数据规模
     */
    override fun getItemCount(): Int = items.size
}
