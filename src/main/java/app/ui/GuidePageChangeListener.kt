/*
 * Reacts to ViewPager2 page changes by giving the indicator at the selected position the active
 * drawable and every other indicator the inactive one. It then passes the position to the
 * activity's updatePage.
 */
package app.ui

import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.res.DrawableResources
import com.obrilix.doka.activity.GuideActivity

/**
 * 页面滑动事件处理类
 */
class GuidePageChangeListener(private val activity: GuideActivity) : ViewPager2.OnPageChangeCallback() {
    // 更新指示器
    override fun onPageSelected(position: Int) {
        val indicatorContainer = activity.binding.indicators
        for (i in 0 until indicatorContainer.childCount) {
            // Each child of the indicator container must be an ImageView, or this cast throws;
            // indicator i stands for page i.
            val indicator = indicatorContainer.getChildAt(i) as ImageView
            if (i == position) {
                indicator.setImageDrawable(ContextCompat.getDrawable(activity, DrawableResources.shape_guide_indicator_active))
            } else {
                indicator.setImageDrawable(ContextCompat.getDrawable(activity, DrawableResources.shape_guide_indicator_inactive))
            }
        }

        // 更新状态
        activity.updatePage(position)
    }
}
