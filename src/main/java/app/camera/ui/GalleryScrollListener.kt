/*
 * Keeps the gallery's date header and category bar in step with vertical scrolling. On each scroll
 * event it reads the adapter data for the visible positions. It then turns the capture time of the
 * first image in the first and last visible groups into a single day, a day range or a month range
 * for the date title. Next it uses the scroll delta and offset either to slide the category bar up
 * out of view while the date title drops into place, or to reverse both once the list is back at
 * its very top. In either case it resets the list's top padding and margin.
 */
package app.camera.ui

import android.icu.text.SimpleDateFormat
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 处理 RecyclerView 的滚动监听器，主要功能：
 * 1. 更新日期标题显示当前可见的日期范围
 * 2. 实现分类栏的显示/隐藏动画效果（滚动时自动隐藏分类栏）
 */
class GalleryScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val fragment: GalleryFragment
) : RecyclerView.OnScrollListener() {

    /**
     * 滚动时的回调方法，用于响应用户滚动操作
     * @param rv 发生滚动的RecyclerView实例
     * @param dx 水平滚动的距离（像素）
     * @param dy 垂直滚动的距离（像素），正值表示向下滚动，负值表示向上滚动
     */
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(rv, dx, dy)

        // === 功能1: 更新顶部日期区间标题 ===
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        // Both positions are -1 when no child is laid out, for example with an empty adapter, and
        // the check below then skips the title update.
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        // 仅在存在可见项时处理
        if (firstVisible != -1 && lastVisible != -1) {
            // 获取当前可见范围内的数据项
            val data = fragment.imageAdapter.data
            val lastIndex = fragment.imageAdapter.itemCount - 1 // 安全边界
            // lastVisible is capped at the last index, and subList's exclusive end is one past it.
            // With 10 items and lastVisible 12, the range runs from firstVisible up to 9.
            val visibleRange = data.subList(firstVisible, (if (lastVisible > lastIndex) lastIndex else lastVisible) + 1)
            
            if (visibleRange.isNotEmpty()) {
                // 提取起始和结束日期时间戳
                val firstTimestamp = visibleRange.first().images.first().dateTaken
                // Only the first image of each group is read, so the title spans visible groups
                // rather than individual photos.
                val lastTimestamp = visibleRange.last().images.first().dateTaken
                
                // 使用日历对象进行日期比较
                val firstCal = Calendar.getInstance().apply { timeInMillis = firstTimestamp }
                val lastCal = Calendar.getInstance().apply { timeInMillis = lastTimestamp }
                
                // 定义日期格式器
                val ymd = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
                val ym = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
                
                // The later-positioned group's date is written first. Example: groups from March 2
                // and May 10 of one year give the full ymd date for March 2, then May 10 as
                // MM月dd日. If the years differ, both sides use the month-only ym form. Comparing
                // YEAR with DAY_OF_YEAR means the same calendar day in the device's default time
                // zone.
                val rangeText = when {
                    // 同一天显示
                    firstCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR) &&
                            firstCal.get(Calendar.DAY_OF_YEAR) == lastCal.get(Calendar.DAY_OF_YEAR) -> {
                        ymd.format(Date(firstTimestamp))
                    }
                    // 同一年显示日期到月-日的范围
                    firstCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR) -> {
                        "${ymd.format(Date(lastTimestamp))} 至 ${SimpleDateFormat("MM月dd日", Locale.CHINA).format(Date(firstTimestamp))}"
                    }
                    // 跨年显示年-月范围
                    else -> {
                        "${ym.format(Date(lastTimestamp))} 至 ${ym.format(Date(firstTimestamp))}"
                    }
                }
                
                // 更新UI显示
                fragment.binding.dateTitle.text = rangeText
            }
        }

        // === 功能2: 分类栏显示/隐藏动画 ===
        when {
            // 情况1: 向下滚动(内容上移) - 隐藏分类栏
            dy > 10 -> {
                // Only dy above 10 pixels hides the bar. Smaller or upward movements reach the
                // second case, which acts only at the very top of the list.
                fragment.binding.categoryLayout.animate()
                    .translationY(-fragment.binding.categoryLayout.height.toFloat()) // 向上移出隐藏
                    .setDuration(200)
                    .start()
                    
                // The title returns to its resting offset of 0 while the bar moves up by its own
                // height.
                fragment.binding.dateTitle.animate()
                    .translationY(0f)
                    .setDuration(200).start()
                
                // 调整RecyclerView的padding适应动画
                val statusHeight = fragment.resources.getIdentifier("status_bar_height", "dimen", "android")
                    .takeIf { statusHeightId -> statusHeightId > 0 }
                    ?.let { statusHeightId -> fragment.resources.getDimensionPixelSize(statusHeightId) } ?: 0
                    
                fragment.binding.recyclerView.setPadding(
                    0, // left
                    0, // top
                    0, // right
                    fragment.binding.recyclerView.paddingBottom
                )
                
                // 动态调整RecyclerView的顶边距参数
                (fragment.binding.recyclerView.layoutParams as CoordinatorLayout.LayoutParams).apply {
                    topMargin = 0 // 最小化边距
                    // Assigning the modified params back to the view makes it apply the new margin
                    // on the next layout.
                    fragment.binding.recyclerView.layoutParams = this
                }
            }

            // 情况2: 回滚到最顶部(内容完全显示) - 显示分类栏
            firstVisible == 0 && rv.computeVerticalScrollOffset() == 0 -> {
                // Position 0 can still be partly scrolled off, so the pixel offset must also be 0
                // before the bar is shown again.
                fragment.binding.categoryLayout.animate()
                    .translationY(0f) // 恢复到初始位置
                    .setDuration(200)
                    .start()
                    
                // The title moves up by the bar's height, the reverse of the hiding case.
                fragment.binding.dateTitle.animate()
                    .translationY(-fragment.binding.categoryLayout.height.toFloat()) // 向上移出隐藏
                    .setDuration(200)
                    .start()
                    
                // 保持原有padding不变
                fragment.binding.recyclerView.setPadding(
                    0, // left
                    0, // top
                    0, // right
                    fragment.binding.recyclerView.paddingBottom
                )
                
                // 动态恢复RecyclerView的顶边距参数
                (fragment.binding.recyclerView.layoutParams as CoordinatorLayout.LayoutParams).apply {
                    // translationY is read when this scroll event fires. With a 120 px bar still
                    // at -120, the margin becomes 120. At 0, the topMargin already on these params
                    // is kept.
                    val margin = -fragment.binding.categoryLayout.translationY.toInt()
                    topMargin = if (margin != 0) margin else (fragment.binding.recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                    fragment.binding.recyclerView.layoutParams = this
                }
            }
        }
    }
}
