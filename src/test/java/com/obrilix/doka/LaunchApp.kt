package com.obrilix.doka

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.appcompat.widget.SwitchCompat
import app.camera.options.FilterItem
import app.camera.options.FilterType
import app.camera.session.UpdateDialog
import app.camera.ui.CameraFragment
import app.camera.ui.GalleryFragment
import app.res.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.google.common.util.concurrent.MoreExecutors
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.activity.RedeemVipActivity
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.testing.FakeCameras
import com.obrilix.doka.testing.FakeFrames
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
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
        println("main screen: " + main.javaClass.name)
        shot(main, "02-main-camera")
        tabs()
        filters()
        redeem()
        aiScan()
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

    /**
     * The filter panel: the K series tab, Gold 200 chosen at 80% (the preview and later photos go
     * through its table), then a second tap on it opens its film-stock sheet; the sheet and panel close.
     */
    private fun filters() {
        val camera = main.supportFragmentManager.findFragmentByTag("camera_fragment") as CameraFragment
        camera.binding.ivFilter.performClick()
        idle(1000)
        val panel = camera.filterBinding!!
        panel.categoryContainer.findViewWithTag<View>(FilterType.K_SERIES.id).performClick()
        idle(1000)
        val gold = panel.filterContainer.findViewWithTag<View>(FilterItem.K_GOLD_200.ordinal)
        gold.performClick()
        idle()
        // the strength dragged down to 80
        panel.seekbar.seekBar.progress = 80
        idle()
        println("filter chosen: ${camera.filters[camera.filterIndex]} lookup ${camera.binding.glSurfaceView.renderer.pendingLutAsset}")
        shot(main, "10-filter-panel")
        gold.performClick()
        idle(1000)
        shot(main, "11-filter-film-stock")
        ShadowDialog.getLatestDialog().dismiss()
        panel.ivFilterConceal.performClick()
        idle()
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

    /**
     * The AI composition scan, offered on phones of the Xiaomi type: the app started again as on a
     * Xiaomi phone (its camera SDK is absent here, so Camera2 runs), the AI filter switched on in the
     * mine tab. The camera looks at a scene (FakeFrames); the scan uploads a frame to the stand-in
     * backend, which answers with the scene's bright area as the template; the overlay points to it;
     * the phone is turned until it is centred, the zoom goes to the suggested focal length and the AI
     * filter tip shows.
     */
    private fun aiScan() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        main.finish()
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        HostSetup.awaitAnswer()
        (ShadowDialog.getLatestDialog() as? UpdateDialog)?.takeIf { it.isShowing }?.findViewById<View>(ViewIds.btn_cancel)?.performClick()
        explanations()
        val tabBar = main.findViewById<TabBarView>(ViewIds.tabBar)
        tabBar.setSelectedTab(2)
        idle(1000)
        val settings = main.findViewById<ViewGroup>(ViewIds.llCameraSettings)
        val aiFilter = (0 until settings.childCount).map { settings.getChildAt(it) }
            .single { it.findViewById<TextView>(ViewIds.tvTitle).text == "AI 滤镜" }
            .findViewById<SwitchCompat>(ViewIds.switchControl)
        aiFilter.isPressed = true
        aiFilter.performClick()
        aiFilter.isPressed = false
        tabBar.setSelectedTab(0)
        idle(1000)

        val camera = main.supportFragmentManager.findFragmentByTag("camera_fragment") as CameraFragment
        // Frames only as time passes: the scan's endless animations (Lottie, glow) would otherwise
        // push the clock on at every frame and run the tip's timers within one idle.
        ShadowChoreographer.setPaused(true)
        camera.binding.llAiScanToggle.performClick()
        idle(500)
        // the host camera's analysis stream: the scene as the back camera sees it
        val frames = ReflectionHelpers.getField<ICameraService.FrameCallback>(camera.cameraService, "frameCallback")
        val scene = FakeFrames.scene(480, 640)
        frames.onFrameAvailable(FakeFrames.frame(scene, 90))
        shot(main, "20-ai-scan-uploading")
        // the answer comes over the network (OkHttp times it by the run's clock) and the template
        // picture loads
        waitFor { camera.grayFrame != null }
        println("scan answer: ${camera.scanResult}")
        frames.onFrameAvailable(FakeFrames.frame(scene, 90))
        waitFor { camera.binding.overlay.mappedCenter != null }
        shot(main, "21-ai-scan-mapping")
        // the phone turned until the bright area (centred at 360, 160) is in the middle (240, 320)
        val turned = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
        Canvas(turned).apply { drawColor(Color.rgb(70, 80, 90)); drawBitmap(scene, -120f, 160f, null) }
        frames.onFrameAvailable(FakeFrames.frame(turned, 90))
        waitFor { camera.binding.tvAiFilterTip.isShown }
        println("scan done: zoom ${camera.zoomRatio}, filter ${camera.filters[camera.filterIndex]}, tip '${camera.binding.tvAiFilterTip.text}'")
        shot(main, "22-ai-scan-tip")
    }

    /**
     * The permission explanations still due (camera, then location once the camera is open): each
     * confirmed, and the system's prompt after it allowed.
     */
    private fun explanations() {
        while (true) {
            val explanation = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return
            val confirm = explanation.findViewById<View>(ViewIds.btnConfirm) ?: return
            val asked = shadowOf(main).lastRequestedPermission
            confirm.performClick()
            idle()
            val request = shadowOf(main).lastRequestedPermission?.takeIf { it !== asked } ?: continue
            println("permission request: " + request.requestedPermissions.joinToString())
            overSystemScreen {
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
            }
        }
    }

    /** Runs the main looper as time passes until [done] holds: the match runs on its own thread. */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            idle(50)
        }
        throw AssertionError("timed out")
    }
}
