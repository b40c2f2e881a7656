package app.camera.ui

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref
import java.util.ArrayList

/**
 * 页面计数器更新回调类
 * 用于在ViewPager2页面切换时更新当前页码显示
 *
 * @param pageIndexRef 用于存储当前页码索引的引用(传引用)
 * @param counterView 显示页码的TextView
 * @param pages 原始页面数据列表，用于计算总页数
 */
class PageCounterCallback(
    private val pageIndexRef: Ref.IntRef,
    private val counterView: TextView,
    private val pages: ArrayList<*>
) : ViewPager2.OnPageChangeCallback() {
    /**
     * 覆写页面切换回调方法
     * 在页面从一个切换到另一个时触发
     *
     * @param position 新的页面位置索引(从0开始)
     */
    override fun onPageSelected(position: Int) {
        // 更新页码引用
        pageIndexRef.element = position
        // 更新页码显示文本
        counterView.text = "${position + 1}/${pages.size}"
    }
}
