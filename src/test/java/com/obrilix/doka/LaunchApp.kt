package com.obrilix.doka

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import app.camera.session.UpdateDialog
import app.camera.ui.GalleryFragment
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
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.google.common.util.concurrent.MoreExecutors
import com.obrilix.doka.activity.RedeemVipActivity
import com.obrilix.doka.testing.FakeCameras
import com.obrilix.doka.testing.FakeMediaStore
import com.obrilix.doka.testing.HostSetup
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.reflector.Reflector.reflector
import java.util.concurrent.ExecutorService

/**
 * Starts the app under Robolectric as a person would and writes a screenshot of each screen and
 * dialog it reaches to target/screenshots/. Run it with `mvn test -Dtest=LaunchApp` (plain
 * `mvn test` leaves it out: its name does not end in Test).
 *
 * The host's part is set up here, never in the app: the cameras (FakeCameras); the backend is the
 * stand-in server that HostSetup starts before the app; MediaStore with a few photos
 * (FakeMediaStore), Glide loading at once, and the system screens (permission prompt, delete
 * confirmation).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var media: FakeMediaStore

    @Test
    fun launch() {
        FakeCameras.register(app)
        offerUpdate()
        glideInline()
        photos()
        val splash = startLauncher()
        agree(splash)
        main = follow(splash, MainActivity::class.java)
        idle(1000)
        updateDialog()
        firstUseGuide()
        println("main screen: " + main.javaClass.name)
        shot(main, "02-main-camera")
        tabs()
        redeem()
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

    /** The stand-in backend (HostSetup) offers a newer version than the app's, before the app starts. */
    private fun offerUpdate() {
        HostSetup.backend().offerVersion(101, "1.0.1", 2, "1. 新增胶片滤镜\n2. 修复已知问题")
    }

    /** The update check MainActivity starts: the dialog for the offered version, then Ignore. */
    private fun updateDialog() {
        HostSetup.awaitAnswer()
        val dialog = ShadowDialog.getLatestDialog() as? UpdateDialog ?: throw AssertionError("no update dialog")
        shot(main, "02a-main-update-dialog")
        dialog.findViewById<View>(ViewIds.btn_cancel).performClick()
        idle()
    }

    /** The tab bar: gallery, mine, then Back returns to the camera tab. */
    private fun tabs() {
        val tabBar = main.findViewById<TabBarView>(ViewIds.tabBar)
        gallery()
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
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
        reflector(ActivityReflector::class.java, activity).performResume(false, "screen above closed")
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

    /** The mine tab's hidden redeem row (three taps on the footer), then a code the stand-in refuses. */
    private fun redeem() {
        main.findViewById<TabBarView>(ViewIds.tabBar).setSelectedTab(2)
        idle(1000)
        repeat(3) { main.findViewById<View>(ViewIds.llFooter).performClick() }
        idle(1000)
        main.findViewById<ViewGroup>(ViewIds.llRedeem).getChildAt(0).performClick()
        val redeem = follow(main, RedeemVipActivity::class.java)
        idle()
        redeem.mBinding.codeInput.setText("DOKA-2025")
        redeem.mBinding.redeemButton.performClick()
        HostSetup.awaitAnswer()
        println("redeem answer: " + ShadowToast.getTextOfLatestToast())
        shot(redeem, "06-redeem-refused")
    }

    /**
     * Glide decodes on its own threads, which this run does not wait for: here its executors run
     * each load at once (GlideExecutor's own constructor over a direct executor, as Glide's test
     * mocks do), so a picture shows after the next idle().
     */
    private fun glideInline() {
        val inline = GlideExecutor::class.java.getDeclaredConstructor(ExecutorService::class.java)
            .apply { isAccessible = true }
            .newInstance(MoreExecutors.newDirectExecutorService())
        Glide.init(app, GlideBuilder().setSourceExecutor(inline).setDiskCacheExecutor(inline).setAnimationExecutor(inline))
    }

    /**
     * MediaStore with photos already on the device, oldest first a day apart: two from another
     * camera app (DCIM/Camera), then seven of the app's own (Pictures/Doka), portrait and landscape.
     */
    private fun photos() {
        media = FakeMediaStore.install()
        val shots = listOf("DCIM/Camera" to true, "DCIM/Camera" to true) +
            listOf(false, false, false, true, true, true, true).map { "Pictures/Doka" to it }
        shots.forEachIndexed { i, (folder, portrait) ->
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_%02d.jpg".format(i + 1))
                put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            }
            val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            val photo = if (portrait) Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
            else Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(photo)
            canvas.drawColor(Color.HSVToColor(floatArrayOf(i * 40f, 0.5f, 0.8f)))
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 96f; textAlign = Paint.Align.CENTER }
            canvas.drawCircle(photo.width / 2f, photo.height / 2f, 110f, Paint(paint).apply { alpha = 90 })
            canvas.drawText("${i + 1}", photo.width / 2f, photo.height / 2f + 34f, paint)
            app.contentResolver.openOutputStream(uri)!!.use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            idle(24 * 3600 * 1000L)
        }
    }

    /**
     * The gallery tab: the storage explanation, the system's permission prompt (allowed), the
     * app's photos and all photos, the viewer on a tapped photo, a delete confirmed in the system's
     * dialog, then the viewer is closed on the list with one photo fewer.
     */
    private fun gallery() {
        main.findViewById<TabBarView>(ViewIds.tabBar).setSelectedTab(1)
        idle(1000)
        val explanation = ShadowDialog.getLatestDialog() ?: throw AssertionError("no storage explanation")
        shot(main, "03-gallery-1-explanation")
        explanation.findViewById<View>(ViewIds.btnConfirm).performClick()
        idle()
        val request = shadowOf(main).lastRequestedPermission ?: throw AssertionError("no permission request")
        println("permission request: " + request.requestedPermissions.joinToString())
        overSystemScreen {
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        }
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<GalleryFragment>().single()
        val list = fragment.binding.recyclerView
        shot(main, "03-gallery-2-own-photos")
        fragment.binding.allTab.performClick()
        idle(1000)
        shot(main, "03-gallery-3-all-photos")
        fragment.binding.appTab.performClick()
        idle(1000)
        val before = fragment.items.size
        println("gallery lists $before photos in ${fragment.imageAdapter.data.map { it.type }} rows")

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.ivCenter).performClick()
        idle(1000)
        val viewer: PopupWindow = shadowOf(app).latestPopupWindow ?: throw AssertionError("no viewer")
        val counter = viewer.contentView.findViewById<TextView>(ViewIds.tvPicIndex)
        shot(main, "03-gallery-4-viewer")
        viewer.contentView.findViewById<View>(ViewIds.ivDeletePic).performClick()
        idle()
        val confirm = shadowOf(main).lastIntentSenderRequest ?: throw AssertionError("no delete confirmation")
        // The system's confirmation: the user allows, the system deletes the photos and answers OK.
        overSystemScreen {
            media.deleteRequests.forEach { app.contentResolver.delete(it, null, null) }
            shadowOf(main).callOnActivityResult(confirm.requestCode, Activity.RESULT_OK, Intent())
        }
        println("viewer after delete: ${counter.text}")
        shot(main, "03-gallery-5-viewer-after-delete")
        viewer.contentView.findViewById<View>(ViewIds.ivBackPic).performClick()
        idle(1000)
        shot(main, "03-gallery-6-after-delete")
        if (fragment.items.size != before - 1) throw AssertionError("expected ${before - 1} photos, list has ${fragment.items.size}")
    }

    /** A system screen over the app (permission prompt, delete confirmation): the app pauses, gets the answer, resumes. */
    private fun overSystemScreen(answer: () -> Unit) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        answer()
        reflector(ActivityReflector::class.java, main).performResume(false, "system screen closed")
        idle(1000)
    }
}
