package com.obrilix.doka

import android.app.Activity
import android.content.Intent
import android.view.View
import app.res.ViewIds
import com.obrilix.doka.activity.MainActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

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
        println("main screen: " + main.javaClass.name)
        shot(main, "02-main-camera")
        tabs()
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
}
