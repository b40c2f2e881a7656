/*
 * Opens MineFragment in a bare AppCompatActivity and taps its rows, using Screens.follow to reach
 * each activity a row launches. Each test then checks the screen that opens and what it writes to
 * MMKV. Rows are picked by child index in the fragment's layouts, so the tests depend on that row
 * order. MMKV is cleared after each test because the camera, watermark and guide checks read the
 * same store. The extension test starts SettingsActivity directly and polls the main looper for
 * CameraX's answer before driving the switches.
 */
package com.obrilix.doka.mine

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.camera.ui.CameraFragment
import app.camera.ui.MineFragment
import app.collections.MultiActionLambda
import app.ui.WatermarkViewHolder
import com.obrilix.doka.R
import com.obrilix.doka.activity.AboutActivity
import com.obrilix.doka.activity.GuideActivity
import com.obrilix.doka.activity.SettingsActivity
import com.obrilix.doka.activity.WatermarkSettingsActivity
import com.obrilix.doka.activity.WebViewActivity
import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.camerabase.helper.CameraExtensionPrefs
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.Screens.follow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The screens the mine tab opens, each from its row: the camera setting switches, watermark
 * settings, the guide, about and the web page; and the camera extension settings.
 */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    /**
     * Replaced by every openMine call. follow starts from it to reach the activity a row launched.
     */
    private lateinit var host: AppCompatActivity

    @After
    fun clearStore() {
        MMKVUtil.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openMine(): MineFragment {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val fragment = MineFragment()
        // The fragment is built before setup, which takes the host through create, start and
        // resume ahead of the commit.
        host = controller.setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /** Row [index] of the camera settings: 1 flash, 4 save negative, 6 time watermark. */
    private fun settingRow(fragment: MineFragment, index: Int) = fragment.binding.llCameraSettings.getChildAt(index)

    @Test
    fun settingSwitchesStoreWhatTheCameraReads() {
        val fragment = openMine()
        val flash = settingRow(fragment, 1).findViewById<SwitchCompat>(R.id.switchControl)!!
        // The switch is marked pressed, as a finger tap would leave it, before performClick
        // toggles it.
        flash.isPressed = true
        flash.performClick()
        // The flash row writes its state under FLASH.
        assertTrue(MMKVUtil.getBoolean("FLASH", false))

        // The negative is only saved with a filter on: without it the switch springs back.
        val saveRaw = settingRow(fragment, 4).findViewById<SwitchCompat>(R.id.switchControl)!!
        saveRaw.isPressed = true
        saveRaw.performClick()
        // Without FILTER_SWITCH stored as true, the toggle is undone.
        assertFalse(saveRaw.isChecked)
        MMKVUtil.putBoolean("FILTER_SWITCH", true)
        // The switch is still marked pressed from before, so the stored filter flag is the only
        // difference from the first click.
        saveRaw.performClick()
        assertTrue(MMKVUtil.getBoolean("SAVE_RAW", false))

        val camera = CameraFragment()
        // A fresh CameraFragment that was never attached already reports both as on, so both
        // values come from what the rows stored.
        assertTrue(camera.flashEnabled && camera.saveRawEnabled)
    }

    @Test
    fun chosenWatermarkIsMarkedStoredAndShownOnTheMineRow() {
        settingRow(openMine(), 6).performClick()
        val activity = follow(host, WatermarkSettingsActivity::class.java)
        val list = activity.mBinding.watermarkOptionsList
        fun row(i: Int) = (list.findViewHolderForAdapterPosition(i) as WatermarkViewHolder).binding
        // Style 0 carries the check before any choice is made.
        assertEquals(View.VISIBLE, row(0).check.visibility)

        list.getChildAt(2).performClick()
        // Measuring and laying out the list rebinds its rows, so the checks reflect the new
        // choice.
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        // The tapped row's position, 2, is the value stored.
        assertEquals(2, MMKVUtil.getInt("WATERMARK_STYLE", 0))
        assertEquals(View.GONE, row(0).check.visibility)
        assertEquals(View.VISIBLE, row(2).check.visibility)

        // A second openMine reads the stored style back, and the row shows the name of style 2.
        val value = settingRow(openMine(), 6).findViewById<TextView>(R.id.tvValue)!!
        assertEquals("复古橙", value.text.toString())
    }

    @Test
    fun guidePagesBackAndForthAndFinishingStoresTheFlag() {
        openMine().binding.llServices.getChildAt(0).performClick()
        val activity = follow(host, GuideActivity::class.java)
        val binding = activity.binding
        // There is one indicator per page, and the back button is hidden on the first page.
        assertEquals(4, binding.indicators.childCount)
        assertEquals(View.GONE, binding.prevButton.visibility)

        binding.nextButton.performClick()
        idle()
        assertEquals(1, binding.viewPager.currentItem)
        assertEquals(View.VISIBLE, binding.prevButton.visibility)
        binding.prevButton.performClick()
        idle()
        assertEquals(0, binding.viewPager.currentItem)

        // Three taps from the first page reach the last one, index 3. There the button's label
        // changes while the flag is still unset.
        repeat(3) { binding.nextButton.performClick(); idle() }
        assertEquals("开始拍摄", binding.nextButton.text.toString())
        assertFalse(MMKVUtil.getBoolean("HAS_SHOWN_GUIDE", false))
        // Only the tap on the last page stores the flag and finishes the guide.
        binding.nextButton.performClick()
        assertTrue(MMKVUtil.getBoolean("HAS_SHOWN_GUIDE", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutRowOpensItsPageInTheWebViewWhereLinksLoad() {
        openMine().binding.llFollowUs.getChildAt(0).performClick()
        val about = follow(host, AboutActivity::class.java)
        about.mBinding.servicesLayout.getChildAt(0).performClick()
        // The URL is read from the intent about to start, and the web page must load exactly that
        // URL.
        val url = shadowOf(about).peekNextStartedActivity().getStringExtra("URL")!!
        val web = follow(about, WebViewActivity::class.java)
        val webView = shadowOf(web.mBinding.webView)
        assertEquals(url, webView.lastLoadedUrl)
        // A false result means the WebView loads further links itself instead of passing them on.
        assertFalse(webView.webViewClient.shouldOverrideUrlLoading(web.mBinding.webView, "https://www.appsite.example/next"))
    }

    @Test
    fun extensionModesAreStoredOneAtATime() {
        // HDR is stored before the screen opens, so the later NONE shows that the screen cleared
        // it.
        CameraExtensionPrefs.enabledMode = CameraExtensionMode.HDR
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // CameraX starts on its own threads; its answer comes back through the main looper.
        val binding = activity.mBinding
        // Waits at most 10 seconds, sleeping 50 ms between idles, until the extension title is
        // hidden.
        val deadline = System.currentTimeMillis() + 10_000
        while (binding.cameraXExtensionTitle.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        // The host camera reports no extension: no switch is offered and nothing stays stored.
        assertEquals(View.GONE, binding.cameraXExtensionHdrLayout.visibility)
        assertEquals(CameraExtensionMode.NONE, CameraExtensionPrefs.enabledMode)

        // Invoked with HDR and NIGHT, it shows the HDR row and leaves the auto row hidden.
        MultiActionLambda(activity, 7).invoke(setOf(CameraExtensionMode.HDR, CameraExtensionMode.NIGHT))
        assertEquals(View.VISIBLE, binding.cameraXExtensionHdrLayout.visibility)
        assertEquals(View.GONE, binding.cameraXExtensionAutoLayout.visibility)
        binding.cameraXExtensionHdrLayout.performClick()
        assertEquals(CameraExtensionMode.HDR, CameraExtensionPrefs.enabledMode)
        // Turning night on replaces HDR and unchecks its switch, since only one mode is stored at
        // a time.
        binding.cameraXExtensionNightSwitch.performClick()
        assertEquals(CameraExtensionMode.NIGHT, CameraExtensionPrefs.enabledMode)
        assertFalse(binding.cameraXExtensionHdrSwitch.isChecked)
        // A second tap on night turns it off and leaves no mode stored.
        binding.cameraXExtensionNightSwitch.performClick()
        assertEquals(CameraExtensionMode.NONE, CameraExtensionPrefs.enabledMode)
    }
}
