/*
 * Handles the guide screen's buttons by action code, moving the activity's ViewPager one page back
 * or forward. When the guide ends, it stores the HAS_SHOWN_GUIDE flag in MMKV before closing.
 */
package app.ui

import android.view.View
import com.obrilix.doka.activity.GuideActivity
import com.obrilix.doka.library.util.MMKVUtil

/**
 * 页面点击事件监听器
 */
class GuideClickListener(private val activity: GuideActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // 结束按钮点击事件
                MMKVUtil.putBoolean("HAS_SHOWN_GUIDE", true)
                activity.finish()
            }
            1 -> {
                // 上一页按钮点击事件
                val currentItem = activity.binding.viewPager.currentItem
                // On the first page, index 0, the back button does nothing.
                if (currentItem > 0) {
                    activity.binding.viewPager.setCurrentItem(currentItem - 1, true)
                }
            }
            else -> {
                // 下一页按钮点击事件
                val currentItem = activity.binding.viewPager.currentItem
                // With 3 guides, pressing next on index 2 finishes the guide instead of moving
                // past the last page.
                if (currentItem == activity.guides.size - 1) {
                    // 最后一页完成时将标志存储在MMKV中
                    MMKVUtil.putBoolean("HAS_SHOWN_GUIDE", true)
                    activity.finish()
                } else {
                    activity.binding.viewPager.setCurrentItem(currentItem + 1, true)
                }
            }
        }
    }
}
