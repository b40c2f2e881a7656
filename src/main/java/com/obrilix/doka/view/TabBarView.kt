package com.obrilix.doka.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import doka.ui.FlagRunnable
import doka.ui.MultiAnimatorUpdateListener
import doka.ui.ScaleAnimatorListener
import doka.ui.TabBarClickListener
import doka.ui.TabBarRunnable
import eightbitlab.com.blurview.BlurTarget
import eightbitlab.com.blurview.BlurView

class TabBarView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    // ------------------------------------------------------------------------
    // View
    // ------------------------------------------------------------------------
    val tabBackground: View
    val slider: CardView
    val cameraTab: TextView
    val mineTab: TextView
    val galleryLabel: TextView
    val galleryImage: ImageView
    val blurView: BlurView

    // ------------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------------

    private var selectedTab = defaultIndex

    // The running slider animation, cancelled when the next one starts
    private var sliderAnimator: ValueAnimator? = null

    // Callback for tab selection changes
    private var tabSelectedListener: ((Int) -> Any?)? = null

    companion object {
        const val defaultIndex = 0

        @JvmStatic
        fun applyBlurEffect(view: TabBarView) {
            // The context must be the Activity itself. If it isn't, or no BlurTarget is found, no
            // blur is set up.
            val rootView = (view.context as? Activity)?.window?.decorView
            // The hosting Activity's layout must contain a BlurTarget with this ID
            val blurTarget = rootView?.findViewById<BlurTarget>(app.res.ViewIds.blurTarget)

            if (blurTarget != null) {
                // The overlay colour is black at alpha 0x4D, roughly 30%.
                view.blurView.setupWith(blurTarget)
                    .setFrameClearDrawable(rootView?.background)
                    .setOverlayColor("#4D000000".toColorInt())
            }
        }
    }

    init {
        // --- Inflate the Layout ---
        LayoutInflater.from(context).inflate(app.res.LayoutIds.view_tab_bar, this, true)

        // --- Get references to views from the inflated XML ---
        tabBackground = findViewById(app.res.ViewIds.tabBg)
        slider = findViewById(app.res.ViewIds.tabSlider)
        cameraTab = findViewById(app.res.ViewIds.tabCamera)
        val galleryTab = findViewById<ConstraintLayout>(app.res.ViewIds.tabGallery)
        mineTab = findViewById(app.res.ViewIds.tabMine)
        galleryLabel = findViewById(app.res.ViewIds.tvTabGallery)
        galleryImage = findViewById(app.res.ViewIds.ivTabGallery)
        blurView = findViewById(app.res.ViewIds.blurView)

        // Posted runnables run after the constructor returns, in posting order: flag 1 first, then
        // flag 0.
        post(TabBarRunnable(this, 1))

        // --- Set Tab Click Listeners ---
        cameraTab.setOnClickListener(TabBarClickListener(this, 0))
        // The click indices 0, 1 and 2 match the indices used by setSelectedTab and moveSlider.
        galleryTab.setOnClickListener(TabBarClickListener(this, 1))
        mineTab.setOnClickListener(TabBarClickListener(this, 2))

        post(TabBarRunnable(this, 0))
    }

    /**
     * Programmatically sets the selected tab.
     *
     * @param index The index of the tab to select (0=Camera, 1=Gallery, 2=Mine).
     */
    fun setSelectedTab(index: Int) {
        // Don't animate if already selected
        if (selectedTab == index) return

        // The state must change before moveSlider reads it. The listener is only notified after
        // the animation has started, and never for a repeated index.
        selectedTab = index
        moveSlider(true) // Always trigger animation when changed programmatically
        tabSelectedListener?.invoke(index)
    }

    /**
     * Updates the visual style (text color and slider position) based on the selected tab.
     *
     * @param animated whether to animate the slider to its new position.
     */
    fun moveSlider(animated: Boolean) {
        // Defer until the view has been laid out
        if (width == 0) {
            // This re-posts until the view has a width, because slider positions depend on the tab
            // widths.
            post(FlagRunnable(this, animated, 0))
            return
        }

        val baseTab = cameraTab // Reference for width calculation
        val tabWidth = baseTab.width.toFloat()
        val lp = slider.layoutParams

        // The slider width follows the camera tab width, and all three slots are spaced by that
        // width.
        if (lp.width != baseTab.width && baseTab.width > 0) {
            lp.width = baseTab.width
            slider.layoutParams = lp
        }

        // For example, a 360px tab puts Gallery at 360 and Mine at 720. Any index other than 0 or
        // 1 lands on the third slot.
        val targetX = when (selectedTab) {
            0 -> 0f
            1 -> tabWidth
            else -> tabWidth * 2
        }

        // Apply color changes
        val inactiveColor = "#BFBFBF".toColorInt()
        cameraTab.setTextColor(if (selectedTab == 0) Color.WHITE else inactiveColor)
        galleryLabel.setTextColor(if (selectedTab == 1) Color.WHITE else inactiveColor)
        mineTab.setTextColor(if (selectedTab == 2) Color.WHITE else inactiveColor)

        // Apply position change (animated or instant)
        if (animated) {
            // Starting from the current translationX lets an interrupted animation continue from
            // where it is.
            val anim = ValueAnimator.ofFloat(slider.translationX, targetX).apply {
                duration = 300
                addListener(ScaleAnimatorListener(this@TabBarView, 1))
                addUpdateListener(MultiAnimatorUpdateListener(this@TabBarView, 2))
            }
            sliderAnimator?.cancel()
            sliderAnimator = anim
            anim.start()
        } else {
            slider.translationX = targetX
            // The instant path sets the scale back to 1 directly.
            slider.scaleX = 1f
            slider.scaleY = 1f
        }
    }

    /**
     * Sets a callback to be invoked when a tab is selected.
     *
     * @param listener The listener object implementing the callback.
     */
    fun setOnTabSelectedListener(listener: (Int) -> Any?) {
        tabSelectedListener = listener
    }

    /**
     * Shows the given image with rounded corners in place of the gallery label.
     *
     * @param uri The image to load.
     */
    fun setTabGalleryImage(uri: Uri) {
        galleryLabel.visibility = GONE
        galleryImage.visibility = VISIBLE

        // Density is truncated before multiplying, so at density 2.75 the corner radius is 8 * 2 =
        // 16px.
        Glide.with(context).load(uri).transform(
            CenterCrop(), RoundedCorners(
                8 * (resources.displayMetrics.density).toInt()
            )
        ).into(galleryImage)
    }

}
