/*
 * Drives the app's start. SplashActivity shows an agreement dialog while the AGREEMENT_ACCEPTED
 * flag in MMKVUtil is unset. Agreeing stores the flag and moves on to MainActivity, and
 * disagreeing finishes without starting anything. The splash helper builds and resumes the
 * activity and then idles, so the dialog exists before a test reads ShadowDialog.getLatestDialog.
 * The main-screen test switches tabs and checks which single fragment is visible after each step,
 * while the link test taps each clickable span at its laid-out position.
 */
package com.obrilix.doka

import android.Manifest
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.camera.ui.CameraFragment
import app.camera.ui.GalleryFragment
import app.camera.ui.MineFragment
import app.res.ViewIds
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.activity.SettingsActivity
import com.obrilix.doka.activity.SplashActivity
import com.obrilix.doka.activity.WebViewActivity
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.CameraHost
import com.obrilix.doka.testing.FakeMediaStore
import com.obrilix.doka.testing.Screens.follow
import com.obrilix.doka.testing.Screens.idle
import com.obrilix.doka.view.TabBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start: splash with the agreement and its policy links on first launch, then the main screen
 * and its three tabs.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * setup runs create, start and resume. The idle that follows lets posted work run before the
     * caller looks for the dialog.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { idle() }

    @Test
    fun firstLaunchAgreesThenMainSwitchesTabsAndBackReturnsToCamera() {
        // Storage allowed, and no photo yet: the gallery tab shows its empty state.
        FakeMediaStore.install()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val splash = splash()
        val dialog = ShadowDialog.getLatestDialog()
        val agree = dialog.findViewById<TextView>(ViewIds.btnAgree)
        assertFalse("Agree waits for the box", agree.isEnabled)
        dialog.findViewById<View>(ViewIds.cbAgreement).performClick()
        assertTrue(agree.isEnabled)
        agree.performClick()

        // The flag is read back with a false default, so true proves that agreeing wrote it.
        assertTrue(MMKVUtil.getBoolean("AGREEMENT_ACCEPTED", false))
        assertTrue(splash.isFinishing)
        // The splash must already be finishing before the test follows it into MainActivity. The
        // idle afterwards lets the fragment transactions commit before the fragment list is read.
        val main = follow(splash, MainActivity::class.java)
        idle()
        val fragments = main.supportFragmentManager.fragments
        // single throws unless exactly one fragment is visible, so each check also proves that the
        // tabs hide one another.
        fun visible() = fragments.single { it.isVisible }.javaClass
        assertEquals(CameraFragment::class.java, visible())

        val tabBar = main.findViewById<TabBarView>(ViewIds.tabBar)
        tabBar.setSelectedTab(1)
        idle()
        assertEquals(GalleryFragment::class.java, visible())
        // The gallery's button back to the camera is looked up through the activity's whole view
        // tree.
        main.findViewById<View>(ViewIds.btnToCamera).performClick()
        idle()
        assertEquals(CameraFragment::class.java, visible())
        tabBar.setSelectedTab(2)
        idle()
        assertEquals(MineFragment::class.java, visible())
        // Back from a tab other than the camera returns to the camera tab instead of leaving the
        // activity.
        main.onBackPressed()
        idle()
        assertEquals(CameraFragment::class.java, visible())

        main.findViewById<View>(ViewIds.tvToolkit).performClick()
        // nextStartedActivity pops the recorded intent, so this is the one the toolkit click
        // started.
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text's real layout finds the link under the finger
    fun agreementLinksOpenTheirPagesWhenTapped() {
        val splash = splash()
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(ViewIds.tvContent)
        val text = content.text as Spanned
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).associate { span ->
            // A tap in the middle of the link, where the text's layout puts it
            val middle = (text.getSpanStart(span) + text.getSpanEnd(span)) / 2
            // Layout positions exclude the view's padding. Adding totalPaddingLeft and
            // totalPaddingTop turns the glyph's x and its line's vertical centre into view
            // coordinates for the touch.
            val line = content.layout.getLineForOffset(middle)
            CameraHost.touch(
                content, content.totalPaddingLeft + content.layout.getPrimaryHorizontal(middle),
                content.totalPaddingTop + (content.layout.getLineTop(line) + content.layout.getLineBottom(line)) / 2f
            )
            // Each tap must start WebViewActivity. Popping the intent here means the next span's
            // tap is read fresh.
            val intent = shadowOf(splash).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            // Maps each link's visible text to its URL extra, so the keys are the set of links
            // that were actually found.
            text.substring(text.getSpanStart(span), text.getSpanEnd(span)) to intent.getStringExtra("URL")!!
        }
        // Set equality fails if a link is missing or an extra clickable span is present.
        assertEquals(setOf("《用户协议》", "《隐私政策》"), opened.keys)
        assertTrue(opened.getValue("《用户协议》").endsWith("docType=user-agreement"))
        assertTrue(opened.getValue("《隐私政策》").endsWith("/privacy_policy"))
    }

    @Test
    fun laterLaunchGoesStraightToMain() {
        // Presetting the flag skips the dialog entirely, so no dialog has been shown when the null
        // check runs.
        MMKVUtil.putBoolean("AGREEMENT_ACCEPTED", true)
        val splash = splash()
        assertNull(ShadowDialog.getLatestDialog())
        follow(splash, MainActivity::class.java)
    }

    @Test
    fun disagreeClosesTheAppAndAsksAgainNextTime() {
        val splash = splash()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btnDisagree).performClick()
        assertTrue(splash.isFinishing)
        // With no next activity and the flag still false, the next launch shows the dialog again.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(MMKVUtil.getBoolean("AGREEMENT_ACCEPTED", false))
    }
}
