package com.obrilix.doka

import android.app.Activity
import android.content.Intent
import android.view.View
import app.res.ViewIds
import androidx.appcompat.widget.SwitchCompat
import app.camera.ui.MineFragment
import com.obrilix.doka.activity.AboutActivity
import com.obrilix.doka.activity.GuideActivity
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.activity.SettingsActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.activity.WatermarkSettingsActivity
import com.obrilix.doka.activity.WebViewActivity
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.FakeCameras
import com.obrilix.doka.testing.Screens.follow
import com.obrilix.doka.testing.Screens.idle
import com.obrilix.doka.testing.Screens.shot
import com.obrilix.doka.view.TabBarView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app under Robolectric as a person would and writes a screenshot of each screen and
 * dialog it reaches to target/screenshots/. Run it with `mvn test -Dtest=LaunchApp` (plain
 * `mvn test` leaves it out: its name does not end in Test).
 *
 * The host's part is set up here, never in the app: the cameras (FakeCameras).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Test
    fun launch() {
        FakeCameras.register(app)
        val splash = startLauncher()
        agree(splash)
        main = follow(splash, MainActivity::class.java)
        idle(1000)
        firstUseGuide()
        println("main screen: " + main.javaClass.name)
        shot(main, "02-main-camera")
        tabs()
        mineScreens()
        toolkitSettings()
        signInAndOut()
    }

    /** The launcher activity from the manifest, as the home screen starts it. */
    private fun startLauncher(): Activity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name
        println("launching $name (application ${app.javaClass.name})")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent.setClassName(app, name)).setup().get()
        idle()
        return activity
    }

    /** The first-launch agreement: tick the box, then Agree. */
    private fun agree(splash: Activity) {
        val dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no agreement dialog")
        shot(splash, "01-splash-agreement")
        dialog.findViewById<View>(ViewIds.cbAgreement).performClick()
        dialog.findViewById<View>(ViewIds.btnAgree).performClick()
        idle()
    }

    /** The tab bar: gallery, mine, then Back returns to the camera tab. */
    private fun tabs() {
        val tabBar = main.findViewById<TabBarView>(ViewIds.tabBar)
        tabBar.setSelectedTab(1)
        idle(1000)
        shot(main, "03-main-gallery")
        tabBar.setSelectedTab(2)
        idle(1000)
        shot(main, "04-main-mine")
        main.onBackPressed()
        idle(1000)
        shot(main, "05-main-back-to-camera")
    }

    // ---- Mine tab, its screens, the toolkit settings and the account ----

    private fun mine(): MineFragment = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()

    /** Back on [activity] once the screen above it closed: it pauses and resumes as on a device. */
    private fun resume(activity: Activity) {
        ReflectionHelpers.getField<ActivityController<*>>(shadowOf(activity), "controller").pause().resume().postResume()
        idle()
    }

    private fun confirmDialog(owner: Activity, name: String) {
        shot(owner, name)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btnConfirm).performClick()
        idle()
    }

    /** On first use the camera tab opens the guide: page through its four pages to the end. */
    private fun firstUseGuide() {
        val guide = follow(main, GuideActivity::class.java)
        for (page in 1..4) {
            idle()
            shot(guide, "10-guide-page-$page")
            guide.binding.nextButton.performClick()
        }
        println("guide finished: ${guide.isFinishing}, HAS_SHOWN_GUIDE=${MMKVUtil.getBoolean("HAS_SHOWN_GUIDE", false)}")
    }

    /** The mine tab: a setting switch, watermark settings, the guide row, about and its web page. */
    private fun mineScreens() {
        main.findViewById<TabBarView>(ViewIds.tabBar).setSelectedTab(2)
        idle(1000)
        val flash = mine().binding.llCameraSettings.getChildAt(1).findViewById<SwitchCompat>(ViewIds.switchControl)
        flash.isPressed = true
        flash.performClick()
        println("flash switch stored: FLASH=${MMKVUtil.getBoolean("FLASH", false)}")
        shot(main, "11-mine-settings")

        mine().binding.llCameraSettings.getChildAt(6).performClick()
        val watermark = follow(main, WatermarkSettingsActivity::class.java)
        watermark.mBinding.watermarkOptionsList.getChildAt(2).performClick()
        idle()
        shot(watermark, "12-watermark-settings")
        watermark.finish()
        resume(main)
        shot(main, "13-mine-watermark-chosen")

        mine().binding.llServices.getChildAt(0).performClick()
        val guide = follow(main, GuideActivity::class.java)
        guide.binding.nextButton.performClick()
        idle()
        shot(guide, "14-guide-from-mine")
        guide.binding.backIcon.performClick()

        mine().binding.llFollowUs.getChildAt(0).performClick()
        val about = follow(main, AboutActivity::class.java)
        shot(about, "15-about")
        about.mBinding.servicesLayout.getChildAt(0).performClick()
        val web = follow(about, WebViewActivity::class.java)
        println("web page: ${shadowOf(web.mBinding.webView).lastLoadedUrl}")
        shot(web, "16-web-page")
        web.finish()
        about.finish()
        resume(main)
    }

    /** The main screen's toolkit entry: the camera extension settings. */
    private fun toolkitSettings() {
        main.findViewById<View>(ViewIds.tvToolkit).performClick()
        val settings = follow(main, SettingsActivity::class.java)
        // CameraX answers on its own threads, then on the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        while (settings.mBinding.cameraXExtensionTitle.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            idle(50)
        }
        shot(settings, "17-toolkit-settings")
        settings.finish()
        resume(main)
    }

    /** Sign in with the test code from the mine tab, open the user info, then log out. */
    private fun signInAndOut() {
        main.findViewById<TabBarView>(ViewIds.tabBar).setSelectedTab(2)
        idle(1000)
        mine().binding.clUserInfo.performClick()
        val login = follow(main, LoginActivity::class.java)
        login.binding.phoneInput.setText("13800138000")
        login.binding.getCodeText.performClick()
        idle(1000)
        login.binding.codeInput.setText("123456")
        login.binding.agreementCheckBox.isChecked = true
        shot(login, "18-login-code-sent")
        login.binding.actionButton.performClick()
        idle(1500)
        println("signed in: ${login.isFinishing}, TOKEN=${MMKVUtil.getString("TOKEN", "")}")
        resume(main)
        shot(main, "19-mine-signed-in")

        mine().binding.clUserInfo.performClick()
        val info = follow(main, UserInfoActivity::class.java)
        shot(info, "20-user-info")
        info.binding.logoutButton.performClick()
        idle()
        confirmDialog(info, "21-logout-confirm")
        println("signed out: ${info.isFinishing}, TOKEN=${MMKVUtil.getString("TOKEN", "")}")
        resume(main)
        shot(main, "22-mine-signed-out")
    }
}
