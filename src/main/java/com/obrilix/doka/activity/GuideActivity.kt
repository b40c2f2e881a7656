/*
 * Runs a paged onboarding guide: guides feeds BannerAdapter, one indicator dot is added per guide,
 * and GuidePageChangeListener plus the prev/next GuideClickListener objects receive this activity.
 * updatePage sets the prev button's visibility, the next button's label and its start margin for a
 * position. onCreate calls it once with 0, and nothing in this class changes the dots after they
 * are created.
 */
package com.obrilix.doka.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.obrilix.doka.databinding.ActivityGuideBinding
import app.res.DrawableResources
import app.ui.BannerAdapter
import app.ui.GuideClickListener
import app.ui.GuideItem
import app.ui.GuidePageChangeListener

/**
 * @描述: 引导界面
 */
class GuideActivity : AppCompatActivity() {
    lateinit var binding: ActivityGuideBinding

    /**
     * Each entry holds an image, a two-line caption and a short phrase taken from that caption;
     * the last entry's phrase is empty.
     */
    val guides = listOf(
        GuideItem(DrawableResources.guide_001, "对准想拍摄的方向\n点击 \"AI构图\"", "AI构图"),
        GuideItem(DrawableResources.guide_002, "保持手机平稳，不要移动\n等待 AI 分析画面", "不要移动"),
        GuideItem(DrawableResources.guide_003, "跟随引导线，移动手机对准推荐框\nAI 将自动构图", "对准推荐框"),
        GuideItem(DrawableResources.guide_004, "构图锁定后\n点击快门记录这一刻 !", ""),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backIcon.setOnClickListener(GuideClickListener(this, closeAction))


        binding.viewPager.adapter = BannerAdapter(guides)
        // The dots come from the same list as the pages, so their counts match; only index 0
        // starts with the active shape.
        guides.forEachIndexed { index, _ ->
            val dot = ImageView(this)
            val drawable = ContextCompat.getDrawable(this, 
                if (index == 0) DrawableResources.shape_guide_indicator_active 
                else DrawableResources.shape_guide_indicator_inactive
            )
            dot.setImageDrawable(drawable)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // These margins are raw pixels, unlike the density-scaled margins in updatePage.
                setMargins(8, 0, 8, 0)
            }
            dot.layoutParams = params
            binding.indicators.addView(dot)
        }
        
        val pageChangeCallback = GuidePageChangeListener(this)

        
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        
        binding.prevButton.setOnClickListener(GuideClickListener(this, 1))
        binding.nextButton.setOnClickListener(GuideClickListener(this, 2))
        // The pager starts on page 0, so this sets the first page's button state before any
        // callback fires.
        updatePage(0)
    }

    fun updatePage(position: Int) {
        val isFirstPage = position == 0
        binding.prevButton.visibility = if (isFirstPage) View.GONE else View.VISIBLE
        // With four guides, position 3 gets "开始拍摄" and every earlier page gets "下一步".
        if (position == guides.size - 1) {
            binding.nextButton.text = "开始拍摄"
        } else {
            binding.nextButton.text = "下一步"
        }
        
        // 根据是否为第1页动态调整下一步按钮的布局位置
        val layoutParams = binding.nextButton.layoutParams as FrameLayout.LayoutParams
        // The dp values are converted by density: at density 3.0, 37dp becomes 111px and 154dp
        // becomes 462px.
        if (isFirstPage) {
            // 第1页：起始边距 37dp
            layoutParams.marginStart = (37 * resources.displayMetrics.density).toInt()
        } else {
            // 第2页及以后：起始边距 154dp
            layoutParams.marginStart = (154 * resources.displayMetrics.density).toInt()
        }
        // Reassigning layoutParams requests a new layout, so the changed margin takes effect.
        binding.nextButton.layoutParams = layoutParams
    }


    companion object {
        const val closeAction = 0
    }
}
