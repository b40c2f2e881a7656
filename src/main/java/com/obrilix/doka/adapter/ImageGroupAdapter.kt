/*
 * Lays out gallery images in rows of two or three cells. It chooses each row's layout from the
 * group's type, sizes every cell from the display width, loads the pictures with Glide and sends
 * taps to onImageClick. getItemViewType hands the group's type to RecyclerView,
 * onCreateDefViewHolder turns that type into a layout, and convert dispatches on the same type to
 * a binder. Each binder sets cell sizes, loads images and binds clicks for its layout. All sizes
 * come from the system display metrics, so they do not depend on the list's own width.
 */
package com.obrilix.doka.adapter

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.ImageView

import app.collections.MultiActionLambda
import app.res.LayoutIds
import app.res.ViewIds
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obrilix.doka.entity.GalleryGroupItem
import com.obrilix.doka.entity.GalleryImageItem

class ImageGroupAdapter(
    layoutResId: Int,
    data: MutableList<GalleryGroupItem>?
) : BaseQuickAdapter<GalleryGroupItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Read when a cell is tapped, not when it is bound, so assigning it after binding still takes
     * effect; while null, taps do nothing.
     */
    var onImageClick: MultiActionLambda? = null

    /**
     * Any type other than the four known ones falls back to the three-image layout, matching the
     * else branch in convert, so the binder always finds the views it looks up.
     */
    override fun onCreateDefViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // 1：三图，2：二图混合，3：二图横向，4：二图竖向
        val layoutId = when (viewType) {
            GalleryGroupItem.TYPE_THREE_VERTICAL -> LayoutIds.item_image_three_vertical
            GalleryGroupItem.TYPE_TWO_MIXED -> LayoutIds.item_image_two_mixed
            GalleryGroupItem.TYPE_TWO_HORIZONTAL -> LayoutIds.item_image_two_horizontal
            GalleryGroupItem.TYPE_TWO_VERTICAL -> LayoutIds.item_image_two_vertical
            else -> LayoutIds.item_image_three_vertical
        }

        return createBaseViewHolder(parent, layoutId)
    }


    override fun convert(
        holder: BaseViewHolder,
        item: GalleryGroupItem
    ) {
        // This dispatch must agree with the layout picked in onCreateDefViewHolder, because each
        // binder fetches view ids that exist only in its own layout.
        when (item.type) {

            GalleryGroupItem.TYPE_TWO_HORIZONTAL -> {
                bindTwoHorizontal(
                    holder,
                    item.images
                )
            }

            GalleryGroupItem.TYPE_TWO_VERTICAL -> {
                bindTwoVertical(
                    holder,
                    item.images
                )
            }

            GalleryGroupItem.TYPE_TWO_MIXED -> {
                bindMixedTwo(
                    holder,
                    item.images
                )
            }

            GalleryGroupItem.TYPE_THREE_VERTICAL -> {
                convertThreeImages(
                    holder,
                    item.images
                )
            }

            else -> {
                convertThreeImages(
                    holder,
                    item.images
                )
            }
        }
    }


    //region 三图
    private fun convertThreeImages(
        holder: BaseViewHolder,
        list: List<GalleryImageItem>
    ) {

        val ivLeft = holder.getView<ImageView>(ViewIds.ivLeft)
        val ivCenter = holder.getView<ImageView>(ViewIds.ivCenter)
        val ivRight = holder.getView<ImageView>(ViewIds.ivRight)

        // DEFAULT_SPAN is 0, so this is the full screen width, for example 1080 px at density
        // 2.75.
        val contentWidth = getContentWidth()

        // With 4 dp reserved, 4 × 2.75 + 0.5 rounds down to 11 px, leaving 1069 px for the cells.
        val totalSpace = dpToPx(4)
        val availableWidth = contentWidth - totalSpace

        // Example: 1069 / 3 = 356.33, so each cell is 356 px wide.
        val itemWidth = (availableWidth / 3f).toInt()

        val ratio = 4f / 3f
        // The 4:3 ratio makes the cells taller than wide: 356 × 4 / 3 = 474.67, so each cell is
        // 474 px high.
        val itemHeight = (itemWidth * ratio).toInt()

        setViewSize(ivLeft, itemWidth, itemHeight)
        setViewSize(ivCenter, itemWidth, itemHeight)
        setViewSize(ivRight, itemWidth, itemHeight)

        // getOrNull means a group with fewer than three images leaves the trailing cells cleared
        // and unclickable, and images after the third are ignored.
        val item1 = list.getOrNull(0)
        val item2 = list.getOrNull(1)
        val item3 = list.getOrNull(2)

        loadImage(ivLeft, item1)
        loadImage(ivCenter, item2)
        loadImage(ivRight, item3)

        bindClick(ivLeft, item1)
        bindClick(ivCenter, item2)
        bindClick(ivRight, item3)
    }
    //endregion


    //region 二图，高度与三图一致
    private fun bindTwoVertical(
        holder: BaseViewHolder,
        list: List<GalleryImageItem>
    ) {

        val left = holder.getView<ImageView>(ViewIds.ivLeft)
        val right = holder.getView<ImageView>(ViewIds.ivRight)

        // The two cells split the width less 2 dp: (1080 − 6) / 2 = 537 px. The height repeats the
        // three-image calculation, (1080 − 11) / 3 = 356, then 356 × 4 / 3 = 474 px, so this row
        // matches a three-image row's height.
        val itemWidth = ((getContentWidth() - dpToPx(2)) / 2f).toInt()
        val itemHeight =
            (((getContentWidth() - dpToPx(4)) / 3f).toInt()
                * 4f
                / 3f).toInt()

        setViewSize(
            left,
            itemWidth,
            itemHeight
        )

        setViewSize(
            right,
            itemWidth,
            itemHeight
        )

        val item1 = list.getOrNull(0)
        val item2 = list.getOrNull(1)

        loadImage(
            left,
            item1
        )

        loadImage(
            right,
            item2
        )

        bindClick(
            left,
            item1
        )

        bindClick(
            right,
            item2
        )
    }
    //endregion


    //region 二图左右布局
    private fun bindTwoHorizontal(
        holder: BaseViewHolder,
        list: List<GalleryImageItem>
    ) {

        val left = holder.getView<ImageView>(ViewIds.ivLeft)
        val right = holder.getView<ImageView>(ViewIds.ivRight)

        // Same 537 px width as the vertical pair.
        val itemWidth = ((getContentWidth() - dpToPx(2)) / 2f).toInt()
        // The integer arithmetic gives a 3:2 landscape cell: 537 × 2 / 3 = 358 px.
        val itemHeight =
            (itemWidth
                * 2
                / 3)

        setViewSize(
            left,
            itemWidth,
            itemHeight
        )

        setViewSize(
            right,
            itemWidth,
            itemHeight
        )

        val item1 = list.getOrNull(0)
        val item2 = list.getOrNull(1)

        loadImage(
            left,
            item1
        )

        loadImage(
            right,
            item2
        )

        bindClick(
            left,
            item1
        )

        bindClick(
            right,
            item2
        )
    }
    //endregion


    //region 二图混合布局
    private fun bindMixedTwo(
        holder: BaseViewHolder,
        list: List<GalleryImageItem>
    ) {

        val left = holder.getView<ImageView>(ViewIds.ivLeft)
        val right = holder.getView<ImageView>(ViewIds.ivRight)

        val contentWidth = getContentWidth()

        val availableWidth =
            contentWidth -
                    dpToPx(4)

        // The row is split into ninths. Example: available 1069 gives narrow 1069 × 3 / 9 = 356
        // px, the same as a three-image cell. Wide is 712 + dpToPx(2) = 718 px.
        val narrowWidth = (availableWidth * 3f / 9f).toInt()
        val wideWidth = (availableWidth * 6f / 9f).toInt() + dpToPx(2)

        // The shared height is 1069 × 4 / 9 = 475 px.
        val height = ((availableWidth) * 4f / 9f).toInt()


        val item1 = list.getOrNull(0)
        val item2 = list.getOrNull(1)

        // With no images the group collapses both cells to zero size and returns before any load
        // or click binding.
        if (item1 == null && item2 == null) {
            setViewSize(
                left,
                0,
                0
            )

            setViewSize(
                right,
                0,
                0
            )
            return
        }

        // A missing item has height and width both 0, and a square image has equal sides, so
        // neither counts as portrait; only strictly taller-than-wide images do.
        val item1Portrait =
            (item1?.height ?: 0) >
                    (item1?.width ?: 0)

        val item2Portrait =
            (item2?.height ?: 0) >
                    (item2?.width ?: 0)

        // Only the case of a landscape or missing first item with a portrait second puts the wide
        // cell on the left. The first branch and the else branch give the same layout, so
        // both-portrait and neither-portrait rows also put the narrow cell left.
        when {

            item1Portrait && !item2Portrait -> {
                layoutImagePair(
                    this,
                    left,
                    narrowWidth,
                    height,
                    right,
                    wideWidth,
                    item1,
                    item2,
                    true
                )
            }

            !item1Portrait && item2Portrait -> {
                layoutImagePair(
                    this,
                    left,
                    narrowWidth,
                    height,
                    right,
                    wideWidth,
                    item1,
                    item2,
                    false
                )
            }

            else -> {
                layoutImagePair(
                    this,
                    left,
                    narrowWidth,
                    height,
                    right,
                    wideWidth,
                    item1,
                    item2,
                    true
                )
            }
        }

    }
    //endregion

    override fun getItemViewType(
        position: Int
    ): Int {
        // Returning the group's type as the view type makes RecyclerView reuse a holder only for
        // groups with the same layout.
        return getItem(
            position
        ).type
    }


    companion object {

        /**
         * Margin in dp applied on each side by getContentWidth. At 0 the content width equals the
         * screen width, and raising it narrows every cell size above.
         */
        const val DEFAULT_SPAN = 0
        private fun setViewSize(
            imageView: ImageView,
            width: Int,
            height: Int
        ) {

            // The view's layout params are null until it has a parent. In that case new params are
            // created, and assigning them back makes the view lay out at the new size.
            val params = imageView.layoutParams ?: ViewGroup.MarginLayoutParams(width, height)

            params.width = width
            params.height = height

            imageView.layoutParams = params
        }


        private fun loadImage(
            imageView: ImageView,
            item: GalleryImageItem?
        ) {

            // Cancelling the cell's pending load and clearing the drawable stops a recycled cell
            // from showing the previous group's image when this group has fewer images.
            if (item == null) {
                Glide.with(imageView.context).clear(imageView)
                imageView.setImageDrawable(null)
                return
            }

            // Cells load the item's path, whereas GalleryImageAdapter loads its uri.
            Glide.with(imageView.context)
                .load(item.path)
                .centerCrop()
                .into(imageView)
        }

        /**
         * The companion has no adapter instance, so the adapter is passed in to reach bindClick
         * and onImageClick.
         */
        private fun layoutImagePair(
            adapter: ImageGroupAdapter,
            leftImage: ImageView,
            narrowWidth: Int,
            height: Int,
            rightImage: ImageView,
            wideWidth: Int,
            leftItem: GalleryImageItem?,
            rightItem: GalleryImageItem?,
            leftNarrow: Boolean
        ) {

            if (leftNarrow) {
                // 左窄右宽
                setViewSize(
                    leftImage,
                    narrowWidth,
                    height
                )

                setViewSize(
                    rightImage,
                    wideWidth,
                    height
                )

            } else {
                // 左宽右窄
                setViewSize(
                    leftImage,
                    wideWidth,
                    height
                )

                setViewSize(
                    rightImage,
                    narrowWidth,
                    height
                )
            }

            loadImage(
                leftImage,
                leftItem
            )

            loadImage(
                rightImage,
                rightItem
            )

            adapter.bindClick(
                leftImage,
                leftItem
            )

            adapter.bindClick(
                rightImage,
                rightItem
            )

        }

        /**
         * Reads Resources.getSystem(), the whole display's metrics, so the width ignores any
         * padding or window the list actually sits in.
         */
        private fun getContentWidth(): Int {

            val screenWidth =
                Resources
                    .getSystem()
                    .displayMetrics
                    .widthPixels

            val spacing =
                dpToPx(
                    DEFAULT_SPAN * 2
                )

            return screenWidth - spacing
        }

        private fun dpToPx(
            dp: Int
        ): Int {

            val density =
                Resources
                    .getSystem()
                    .displayMetrics
                    .density

            // Adding 0.5 before truncating rounds positive values to the nearest pixel: 2 dp at
            // density 2.75 is 5.5 + 0.5 = 6 px.
            return (dp * density + 0.5f).toInt()
        }

    }

    /**
     * Each bind resets the listener. A recycled cell with no image loses the previous group's
     * listener, and a cell with an image captures this item at bind time.
     */
    private fun bindClick(view: ImageView,item: GalleryImageItem?){
        if (item != null) {
            view.setOnClickListener { onImageClick?.invoke(item) }
        }else{
            view.setOnClickListener(null)
        }
    }

}
