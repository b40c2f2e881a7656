/*
 * Drives the camera screen's filter panel on a CameraFragment from CameraHost, under Robolectric
 * with native graphics so bitmaps, canvas drawing and JPEG encoding produce real pixels. setUp
 * clicks the filter button and idles the main looper, which leaves the panel popup showing and
 * fragment.filterBinding set. Every helper getter reads through that binding on each call instead
 * of holding on to views. Thumbnails are found by their FilterItem ordinal as tag and tabs by
 * their series id, so the assertions only find views while the fragment tags them that way.
 */
package com.obrilix.doka.camera

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.camera.options.FilterItem
import app.camera.options.FilterType
import app.camera.ui.CameraFragment
import app.camera.ui.CaptureResultDispatcher
import app.res.DrawableResources
import app.res.ViewIds
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.testing.CameraHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * The camera screen's filter panel through its own code: series tabs and thumbnails kept in step,
 * choosing a filter (preview lookup table, intensity from the seek bar, header icon), clearing it,
 * the film-stock sheet on a second tap, and the captured photo run through the chosen table.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterPanelTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var fragment: CameraFragment

    @Before
    fun setUp() {
        // Each test gets a new fragment. The idle after the click runs the posted work, so the
        // popup is already showing when a test first reads panel.
        fragment = CameraHost.openCameraTab()
        fragment.binding.ivFilter.performClick()
        idle()
    }

    /** The strengths live on the enum, as in the app: set back for the other tests. */
    @After
    fun tearDown() {
        // Every value is reset, not only the ones a test changed. This keeps later checks
        // independent of run order, such as the F_CC one that expects a progress of 100.
        FilterItem.values().forEach { it.intensity = 100 }
    }

    /**
     * idle only runs tasks that are already due and never moves the clock, which is why
     * settleScroll advances time itself.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The !! throws if the panel has not been inflated, so these getters are only valid after
     * setUp.
     */
    private val panel get() = fragment.filterBinding!!
    private val renderer get() = fragment.binding.glSurfaceView.renderer
    /**
     * findViewWithTag compares with equals, so the boxed ordinal matches the Int tag on each
     * thumbnail.
     */
    private fun thumbnail(item: FilterItem) = panel.filterContainer.findViewWithTag<ImageView>(item.ordinal)
    private fun tab(type: FilterType) = panel.categoryContainer.findViewWithTag<TextView>(type.id)

    /** Lets a smooth scroll run to its end: the scroller moves on when the panel is drawn. */
    private fun settleScroll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // createBitmap throws for a zero width or height, so this only works once the panel root
        // has been laid out.
        panel.root.draw(Canvas(Bitmap.createBitmap(panel.root.width, panel.root.height, Bitmap.Config.ARGB_8888)))
        idle()
    }

    @Test
    fun seriesTabsAndThumbnailsScrollInStep() {
        assertTrue(fragment.popupWindow!!.isShowing)
        assertEquals(FilterType.values().map { it.label }, (0 until panel.categoryContainer.childCount).map {
            (panel.categoryContainer.getChildAt(it) as TextView).text.toString()
        })
        // each series' thumbnails follow its tab order, with a divider between two series
        val strip = (0 until panel.filterContainer.childCount).map { panel.filterContainer.getChildAt(it) }
        // One divider sits between each pair of neighbouring series. For example, 20 filters in 3
        // series would give 20 + 3 - 1 = 22 children.
        assertEquals(FilterItem.values().size + FilterType.values().size - 1, strip.size)
        // filterIsInstance drops the dividers, and each tag indexes fragment.filters. The strip's
        // series must therefore follow FilterItem declaration order.
        assertEquals(FilterItem.values().map { it.seriesId }, strip.filterIsInstance<ImageView>().map { fragment.filters[it.tag as Int].seriesId })

        tab(FilterType.AGFA_SERIES).performClick()
        settleScroll()
        // The smooth scroll must land exactly on the offset recorded for the series, not merely
        // near it.
        assertEquals(fragment.seriesOffsets[FilterType.AGFA_SERIES.id], panel.svFilter.scrollX)
        assertEquals(Color.BLACK, tab(FilterType.AGFA_SERIES).currentTextColor)
        assertEquals(Color.WHITE, tab(FilterType.F_SERIES).currentTextColor)
        // the landed scroll hands the series back to the strip: scrolling into K's thumbnails picks K
        assertFalse(fragment.scrollingToSeries)
        // Ten pixels past K's offset lies inside K's thumbnails rather than on the boundary with
        // the series before it.
        panel.svFilter.scrollTo(fragment.seriesOffsets[FilterType.K_SERIES.id]!! + 10, 0)
        // The scroll change is handled through the main looper, so the series and the tab colour
        // only change after idle.
        idle()
        assertSame(FilterType.K_SERIES, fragment.filterSeries)
        assertEquals(Color.BLACK, tab(FilterType.K_SERIES).currentTextColor)
    }

    @Test
    fun choosingAFilterSetsPreviewAndIntensityAndClearRestoresNone() {
        val gold = FilterItem.K_GOLD_200
        thumbnail(gold).performClick()
        // Choosing a filter hands the renderer the path of that filter's table asset under
        // filters/.
        assertEquals("filters/k_gold_200.png", renderer.pendingLutAsset)
        assertTrue(thumbnail(gold).isSelected)
        assertEquals(View.VISIBLE, panel.seekbar.visibility)
        // getDrawable builds a new Drawable on each call. Drawables from the same resource share
        // their constant state, so that is what gets compared.
        assertSame(ContextCompat.getDrawable(app, gold.headerIconRes)!!.constantState, fragment.binding.ivFilter.drawable.constantState)

        // the seek bar sets the chosen filter's strength, and the preview's in hundredths
        panel.seekbar.seekBar.progress = 40
        assertEquals(40, gold.intensity)
        // The renderer holds the strength as a fraction, 40 / 100 = 0.4, read from its private
        // field.
        assertEquals(0.4f, ReflectionHelpers.getField<Float>(renderer, "intensity"), 0.001f)
        // another filter keeps its own strength; coming back brings 40 back
        thumbnail(FilterItem.F_CC).performClick()
        // F_CC was never moved, so its progress is the enum's 100, not the 40 left by the previous
        // filter.
        assertEquals(100, panel.seekbar.seekBar.progress)
        assertFalse(thumbnail(gold).isSelected)
        thumbnail(gold).performClick()
        assertEquals(40, panel.seekbar.seekBar.progress)
        assertEquals(0.4f, ReflectionHelpers.getField<Float>(renderer, "intensity"), 0.001f)

        panel.clearFilter.performClick()
        assertFalse(fragment.filterSwitch)
        assertNull(renderer.pendingLutAsset)
        // Clearing sets the renderer strength to exactly zero, hence the zero tolerance.
        assertEquals(0f, ReflectionHelpers.getField<Float>(renderer, "intensity"), 0f)
        assertFalse(thumbnail(gold).isSelected)
        assertFalse(fragment.popupWindow!!.isShowing)
        assertSame(ContextCompat.getDrawable(app, DrawableResources.ic_no_filter_header)!!.constantState, fragment.binding.ivFilter.drawable.constantState)
    }

    @Test
    fun secondTapOpensTheFilmStockSheet() {
        thumbnail(FilterItem.F_400H).performClick()
        // The count is taken after the first tap, so any dialog that tap shows is not credited to
        // the second one.
        val shown = ShadowDialog.getShownDialogs().size
        thumbnail(FilterItem.F_400H).performClick()
        idle()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals("F 400H", sheet.findViewById<TextView>(ViewIds.tv_title)!!.text.toString())
        // Both tag groups of the F 400H sheet hold three children each.
        assertEquals(3, sheet.findViewById<android.view.ViewGroup>(ViewIds.flow_tags)!!.childCount)
        assertEquals(3, sheet.findViewById<android.view.ViewGroup>(ViewIds.flow_negative_tags)!!.childCount)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(ViewIds.iv_pro_icon)!!.visibility)
        // the second tap only opens the sheet: the choice stays
        assertEquals(FilterItem.F_400H.ordinal, fragment.filterIndex)
    }

    @Test
    fun capturedPhotoGoesThroughTheChosenTableAtTheSeekBarStrength() {
        thumbnail(FilterItem.K_GOLD_200).performClick()
        panel.seekbar.seekBar.progress = 50
        // The 300 × 400 photo already has the 3:4 shape, and (150, 200) is its centre.
        fragment.previewRatio = "RATIO_3_4"
        val photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(100, 120, 140)) }
        // Quality 100 keeps the JPEG close to the flat colour (100, 120, 140) that the expected
        // values start from.
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
        // below Android 10 the photo goes to a plain file in Pictures/Doka
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field shared by every later test in the JVM. The finally block puts
        // it back even when dispatch throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            runBlocking {
                CaptureResultDispatcher(fragment, ICameraService.PhotoCaptureResult(jpeg), ObjectAnimator(), app).dispatch()
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // single() throws unless exactly one file was saved into Pictures/Doka.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doka").listFiles()!!.single()
        val pixel = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.getPixel(150, 200)
        // k_gold_200's table shifts by (+32, +18, -24); half strength moves half way
        assertEquals(116.0, Color.red(pixel).toDouble(), 3.0)
        assertEquals(129.0, Color.green(pixel).toDouble(), 3.0)
        assertEquals(128.0, Color.blue(pixel).toDouble(), 3.0)
    }
}
