/*
 * Pairs gallery images with an integer group code.
 */
package com.obrilix.doka.entity

/**
 * 图库分组数据模型
 *
 * @param type 分组类型
 * @param images 图片
 */
data class GalleryGroupItem(
    val type: Int,
    val images: List<GalleryImageItem>
) {
    /**
     * Codes 1 to 5 for type; nothing here checks type against them.
     */
    companion object {
        const val TYPE_THREE_VERTICAL = 1
        const val TYPE_TWO_MIXED = 2
        const val TYPE_TWO_HORIZONTAL = 3
        const val TYPE_TWO_VERTICAL = 4
        const val TYPE_SINGLE = 5
    }
}
