package com.obrilix.doka

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.media.ImageReader
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.test.platform.app.InstrumentationRegistry
import androidx.appcompat.widget.SwitchCompat
import app.camera.options.FilterItem
import app.camera.options.FilterType
import app.camera.options.CameraOptions
import app.camera.options.WatermarkStyle
import app.camera.session.UpdateDialog
import app.camera.ui.CameraFragment
import app.camera.ui.GalleryFragment
import app.location.LocationHelper
import app.res.ViewIds
import app.camera.ui.MineFragment
import com.obrilix.doka.activity.AboutActivity
import com.obrilix.doka.activity.GuideActivity
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.activity.SettingsActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.activity.WatermarkSettingsActivity
import com.obrilix.doka.activity.WebViewActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.google.common.util.concurrent.MoreExecutors
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.activity.RedeemVipActivity
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.CameraHost
import com.obrilix.doka.testing.FakeCameras
import com.obrilix.doka.testing.FakeFrames
import com.obrilix.doka.testing.FakeMediaStore
import com.obrilix.doka.testing.HostSetup
import com.obrilix.doka.testing.Screens.follow
import com.obrilix.doka.testing.Screens.idle
import com.obrilix.doka.testing.Screens.shot
import com.obrilix.doka.testing.Screens.waitFor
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
import java.io.File
import java.util.concurrent.ExecutorService
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSensor

/**
 * Starts the app under Robolectric as a person would and writes a screenshot of each screen and
 * dialog it reaches to target/screenshots/. Run it with `mvn test -Dtest=LaunchApp` (plain
 * `mvn test` leaves it out: its name does not end in Test).
 *
 * The host's part is set up here, never in the app: the cameras and the JPEG their sensor writes
 * (FakeCameras), the GL thread, the sensors and the system permission answers (CameraHost); the
 * backend is the stand-in server that HostSetup starts before the app; MediaStore with a few photos
 * (FakeMediaStore), Glide loading at once, the last known location, and the system screens
 * (permission prompt, delete confirmation).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowImageReader::class, FakeCameras.JpegSurfaceImage::class, FakeMediaStore.NoDup::class])
class LaunchApp {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var media: FakeMediaStore

    @Test
    fun launch() {
        File("target/screenshots").deleteRecursively()
        FakeCameras.register(app)
        offerUpdate()
        glideInline()
        photos()
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val splash = startLauncher()
        agree(splash)
        main = follow(splash, MainActivity::class.java)
        idle(1000)
        updateDialog()
        firstUseGuide()
        println("main screen: " + main.javaClass.name)
        shot(main, "02-main-camera")
        cameraTab()
        takePhoto()
        cameraControls()
        tabs()
        filters()
        redeem()
        mineScreens()
        toolkitSettings()
        signInAndOut()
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
     * through its table), then a second tap on it opens its film-stock sheet; the sheet and panel
     * close, and a photo is taken with the filter.
     */
    private fun filters() {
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
        shot(main, "07a-filter-panel")
        gold.performClick()
        idle(1000)
        shot(main, "07b-filter-film-stock")
        ShadowDialog.getLatestDialog().dismiss()
        panel.ivFilterConceal.performClick()
        idle()
        // a photo through the chosen table: the saved photo is warmer than the first one
        val shutter = camera.binding.ivCapture
        CameraHost.touch(shutter, shutter.width / 2f, shutter.height / 2f)
        CameraHost.idleCamera()
        sensorDelivers()
        shot(main, "07c-filter-photo-taken")
    }

    // ---- Mine tab, its screens, the toolkit settings and the account ----

    private fun mine(): MineFragment = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()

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
        println("flash switch: on ${flash.isChecked}, stored FLASH=${MMKVUtil.getBoolean("FLASH", false)}")
        shot(main, "11-mine-settings")

        mine().binding.llCameraSettings.getChildAt(6).performClick()
        val watermark = follow(main, WatermarkSettingsActivity::class.java)
        watermark.mBinding.watermarkOptionsList.getChildAt(2).performClick()
        idle()
        shot(watermark, "12-watermark-settings")
        overSystemScreen { watermark.finish() }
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
        overSystemScreen {
            web.finish()
            about.finish()
        }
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
        overSystemScreen { settings.finish() }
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
        overSystemScreen {
            login.binding.actionButton.performClick()
            idle(1500)
        }
        println("signed in: ${login.isFinishing}, TOKEN=${MMKVUtil.getString("TOKEN", "")}")
        shot(main, "19-mine-signed-in")

        mine().binding.clUserInfo.performClick()
        val info = follow(main, UserInfoActivity::class.java)
        shot(info, "20-user-info")
        info.binding.logoutButton.performClick()
        idle()
        shot(info, "21-logout-confirm")
        overSystemScreen { ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btnConfirm).performClick() }
        println("signed out: ${info.isFinishing}, TOKEN=${MMKVUtil.getString("TOKEN", "")}")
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

    /** A system screen over the app (permission prompt, delete confirmation), or one of the app's own that closes: the app pauses, gets the answer, resumes. */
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
        CameraHost.feedSurface(camera)
        idle(500)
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

        // Frames only as time passes: the scan's endless animations (Lottie, glow) would otherwise
        // push the clock on at every frame and run the tip's timers within one idle.
        ShadowChoreographer.setPaused(true)
        // The tip's snapshot of the preview (PixelCopy) drawn in software: the hardware copy reads
        // back through ImageReader, which this run's ShadowImageReader answers for the camera.
        System.setProperty("robolectric.pixelCopyRenderMode", "software")
        camera.binding.llAiScanToggle.performClick()
        idle(500)
        // the host camera's analysis stream: the scene as the back camera sees it
        val frames = ReflectionHelpers.getField<ICameraService.FrameCallback>(camera.cameraService, "frameCallback")
        val scene = FakeFrames.scene(480, 640)
        frames.onFrameAvailable(FakeFrames.frame(scene, 90))
        shot(main, "30-ai-scan-uploading")
        // the answer comes over the network (OkHttp times it by the run's clock) and the template
        // picture loads
        waitFor { camera.templateGray != null }
        println("scan answer: ${camera.scanResult}")
        frames.onFrameAvailable(FakeFrames.frame(scene, 90))
        waitFor { camera.binding.overlay.mappedCenter != null }
        shot(main, "31-ai-scan-mapping")
        // the phone turned until the bright area (centred at 360, 160) is in the middle (240, 320)
        val turned = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
        Canvas(turned).apply { drawColor(Color.rgb(70, 80, 90)); drawBitmap(scene, -120f, 160f, null) }
        frames.onFrameAvailable(FakeFrames.frame(turned, 90))
        waitFor { camera.binding.tvAiFilterTip.isShown }
        println("scan done: zoom ${camera.zoomRatio}, filter ${camera.filters[camera.filterIndex]}, tip '${camera.binding.tvAiFilterTip.text}'")
        shot(main, "32-ai-scan-tip")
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

    // ---- Camera tab: permission, preview, photo, controls ----

    private val camera get() = main.supportFragmentManager.findFragmentByTag("camera_fragment") as CameraFragment

    /**
     * The camera permission explained and allowed, the preview opened on the texture the GL thread
     * hands over; then the location permission explained and allowed (a last known fix is there).
     */
    private fun cameraTab() {
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2304; longitude = 121.4737; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        CameraHost.confirmExplanation()
        CameraHost.answerPermissions(main, allow = true)
        idle()
        shot(main, "02b-camera-location-explained")
        CameraHost.confirmExplanation()
        CameraHost.answerPermissions(main, allow = true)
        idle()
        CameraHost.feedSurface(camera)
        idle(500)
        val service = camera.cameraService!!
        println(
            "camera opened: ${service.javaClass.simpleName} lens ${camera.lensFacing}, zoom ${service.minZoomRatio}..${service.maxZoomRatio}" +
                " presets ${camera.zoomPresets}, exposure ${service.minExposureCompensation}..${service.maxExposureCompensation}," +
                " ${camera.binding.rgZoomRatio.childCount} zoom buttons"
        )
        shot(main, "02c-camera-opened")
    }

    /**
     * The shutter with the camera-interface watermark stored (as the watermark settings screen stores
     * it): the sensor's JPEG goes through the app's processing into MediaStore, and the tab bar shows it.
     */
    private fun takePhoto() {
        MMKVUtil.putInt("WATERMARK_STYLE", WatermarkStyle.CAMERA_INTERFACE.code)
        val shutter = camera.binding.ivCapture
        CameraHost.touch(shutter, shutter.width / 2f, shutter.height / 2f)
        CameraHost.idleCamera()
        shot(main, "02d-camera-capturing")
        sensorDelivers()
        println("last known location for GPS EXIF: ${LocationHelper.getInstance(app).lastLocation}")
        shot(main, "02f-camera-photo-taken")
    }

    /** The sensor's JPEG for the capture under way (turned as the back sensor is), then the app's save and thumbnail. */
    private fun sensorDelivers() {
        val service = camera.cameraService!!
        val reader: ImageReader = ReflectionHelpers.getField(service, "jpegReader")
        val orientation = if (camera.lensFacing == 1) ExifInterface.ORIENTATION_ROTATE_270 else ExifInterface.ORIENTATION_ROTATE_90
        val before = savedPhotos().size
        val tabBar = main.findViewById<TabBarView>(ViewIds.tabBar)
        tabBar.galleryImage.setImageDrawable(null)
        FakeCameras.deliverJpeg(service, FakeCameras.jpeg(reader.width, reader.height, orientation))
        for (i in 0 until 400) {
            idle(50)
            CameraHost.idleCamera()
            if (tabBar.galleryImage.drawable != null) break
            Thread.sleep(50)
        }
        for (file in savedPhotos().drop(before)) {
            println("photo saved: ${file.name} ${media.sizeOf(file)} (ratio ${camera.previewRatio})")
            val small = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = 4 })
            File(System.getProperty("screenshots.dir", "target/screenshots"), "02e-photo-${file.nameWithoutExtension}.png").outputStream().use {
                small.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        println("gallery thumbnail shown: ${tabBar.galleryImage.drawable != null}")
    }

    private fun savedPhotos(): List<File> =
        media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"), null, null, "_id").use { rows ->
            generateSequence { if (rows.moveToNext()) File(rows.getString(0)) else null }.toList()
        }

    /** Each control of the camera tab, with what it changed on the screen, in the store and in the camera service. */
    private fun cameraControls() {
        val b = camera.binding
        val service = camera.cameraService!!
        fun jpegSize() = ReflectionHelpers.getField<ImageReader>(camera.cameraService, "jpegReader").let { "${it.width}x${it.height}" }
        for (i in 0 until 3) {
            b.ivRatio.performClick()
            idle(500)
            CameraHost.idleCamera()
            println(
                "ratio button: ${camera.previewRatio} (stored ${MMKVUtil.getString("PREVIEW_RATIO", "")}), mask ${b.maskView.aspectRatio}," +
                    " preview ${b.glSurfaceView.layoutParams.width}x${b.glSurfaceView.layoutParams.height}, still ${jpegSize()}"
            )
            if (i == 0) shot(main, "02g-camera-ratio-1-1")
        }
        b.ivNineGrid.performClick()
        idle()
        println("grid button: grid shown ${b.nineGridView.visibility == View.VISIBLE} (stored ${MMKVUtil.getBoolean("NINE_GRID", false)})")

        b.ivSetting.performClick()
        idle(500)
        val options = b.cameraOptionFloat.recyclerOptions
        for (i in 0 until 4) options.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
        println(
            "option card: " + CameraOptions.options.joinToString { "${it.type} ${it.selected} (stored ${MMKVUtil.getBoolean(it.type.name, false)})" } +
                "; service flash ${ReflectionHelpers.getField<Boolean>(service, "flashEnabled")}, level gauge shown ${b.cameraLevelGaugeView.visibility == View.VISIBLE}"
        )
        tilt(1f)
        println("level: the device 1 degree off level, gauge tilt ${b.cameraLevelGaugeView.tilt} (yellow within 2 degrees)")
        shot(main, "02h-camera-options-grid-level")
        tilt(90f)
        println(
            "device turned to landscape: icons turned ${b.ivRatio.rotation} degrees, service target rotation" +
                " ${ReflectionHelpers.getField<Int>(service, "mTargetRotation")}, gauge tilt ${b.cameraLevelGaugeView.tilt}"
        )
        shot(main, "02i-camera-landscape-icons")
        tilt(0f)
        b.root.performClick()
        idle()

        // Touch shot is on: a tap on the preview takes a photo.
        CameraHost.touch(b.glSurfaceView, b.glSurfaceView.width / 2f, b.glSurfaceView.height / 2f)
        CameraHost.idleCamera()
        println("touch shot: the tap captured")
        sensorDelivers()
        b.ivSetting.performClick()
        idle(500)
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        b.root.performClick()
        idle()

        // Touch shot off: a tap focuses there and shows the exposure bar, which drives the service and hides after 2 s.
        CameraHost.touch(b.glSurfaceView, b.glSurfaceView.width / 4f, b.glSurfaceView.height / 4f)
        idle(60)
        b.seekbarExposure.progress = 75
        val afRegion = ReflectionHelpers.getField<android.hardware.camera2.CaptureRequest.Builder>(service, "previewRequestBuilder")
            .get(android.hardware.camera2.CaptureRequest.CONTROL_AF_REGIONS)?.firstOrNull()?.rect
        println("tap: focus marker shown ${b.focusPoint.visibility == View.VISIBLE}, AF region $afRegion, exposure bar shown ${b.seekbarExposure.visibility == View.VISIBLE}, exposure ${service.getExposureCompensation()}")
        shot(main, "02j-camera-tap-focus-exposure")
        idle(2100)
        println("2 s later: exposure bar shown ${b.seekbarExposure.visibility == View.VISIBLE}")

        // Zoom: a preset button, a pinch, and the dial on a long press, all in step with the service.
        (b.rgZoomRatio.getChildAt(2) as android.widget.RadioButton).performClick()
        idle()
        println("zoom preset ${(b.rgZoomRatio.getChildAt(2) as android.widget.RadioButton).text}: service ${service.getZoomRatio()}")
        CameraHost.pinch(b.glSurfaceView, 200f, 400f)
        idle()
        println("pinch out: service ${service.getZoomRatio()}, checked button ${b.rgZoomRatio.findViewById<android.widget.RadioButton>(b.rgZoomRatio.checkedRadioButtonId).text}")
        val button = b.rgZoomRatio.getChildAt(1)
        val time = android.os.SystemClock.uptimeMillis()
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        idle(700)
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 700, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle()
        println("long press on a zoom button: dial shown ${b.zoomDialView.visibility == View.VISIBLE}, dial zoom ${ReflectionHelpers.getField<Float>(b.zoomDialView, "zoom")}")
        shot(main, "02k-camera-zoom-dial")
        idle(3500)
        println("3 s later: dial shown ${b.zoomDialView.visibility == View.VISIBLE}, buttons shown ${b.rgZoomRatio.visibility == View.VISIBLE}")

        // Lens: the front camera opens with its own ranges, the choice is stored; then back again.
        for (lens in listOf("front", "back")) {
            b.ivLensFacing.performClick()
            idle()
            CameraHost.idleCamera()
            idle()
            println(
                "lens button: $lens, service lens ${ReflectionHelpers.getField<Int>(service, "currentLensFacing")} (stored ${MMKVUtil.getInt("LENS_FACING", -1)})," +
                    " zoom ${service.minZoomRatio}..${service.maxZoomRatio}, zoom buttons shown ${b.rgZoomRatio.visibility == View.VISIBLE}"
            )
            if (lens == "front") shot(main, "02l-camera-front-lens")
        }
    }

    /** The device held [degrees] off level, as its accelerometer reports it, until the gauge settles. */
    private fun tilt(degrees: Float) {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val radians = Math.toRadians(degrees.toDouble())
        repeat(30) {
            val gravity = floatArrayOf((9.81 * Math.sin(radians)).toFloat(), (9.81 * Math.cos(radians)).toFloat(), 0f)
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), gravity).build()
            )
            idle(20)
        }
    }
}
