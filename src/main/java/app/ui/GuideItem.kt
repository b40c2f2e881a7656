package app.ui

/**
 * 页面项的数据类型
 */
data class GuideItem(
    val imageRes: Int,
    val text: String,
    val highlightText: String
)
