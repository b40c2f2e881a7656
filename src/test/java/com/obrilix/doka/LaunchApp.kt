package com.obrilix.doka

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.media.ImageReader
import android.view.View
import androidx.exifinterface.media.ExifInterface
import app.camera.options.WatermarkStyle
import app.camera.ui.CameraFragment
import app.res.ViewIds
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.CameraHost
import com.obrilix.doka.testing.FakeCameras
import com.obrilix.doka.testing.FakeMediaStore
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Starts the app under Robolectric as a person would and writes a screenshot of each screen and
 * dialog it reaches to target/screenshots/. Run it with `mvn test -Dtest=LaunchApp` (plain
 * `mvn test` leaves it out: its name does not end in Test).
 *
 * The host's part is set up here, never in the app: the cameras and the JPEG their sensor writes
 * (FakeCameras), the GL thread and the system permission answers (CameraHost), MediaStore
 * (FakeMediaStore) and the last known location.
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
        FakeCameras.register(app)
        media = FakeMediaStore.install()
        val splash = startLauncher()
        agree(splash)
        main = follow(splash, MainActivity::class.java)
        idle(1000)
        println("main screen: " + main.javaClass.name)
        shot(main, "02-main-camera")
        cameraTab()
        takePhoto()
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

    // ---- Camera tab: permission, preview, photo, controls ----

    private val camera get() = main.supportFragmentManager.findFragmentByTag("camera_fragment") as CameraFragment

    /**
     * The camera permission explained and allowed, the preview opened on the texture the GL thread
     * hands over; then the location permission explained and allowed (a last known fix is there).
     */
    private fun cameraTab() {
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2304; longitude = 121.4737; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btnConfirm).performClick()
        CameraHost.answerPermissions(main, allow = true)
        idle()
        shot(main, "06-camera-location-explained")
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btnConfirm).performClick()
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
        shot(main, "07-camera-opened")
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
        shot(main, "08-camera-capturing")
        val reader: ImageReader = ReflectionHelpers.getField(camera.cameraService, "jpegReader")
        FakeCameras.deliverJpeg(camera.cameraService, FakeCameras.jpeg(reader.width, reader.height, ExifInterface.ORIENTATION_ROTATE_90))
        val tabBar = main.findViewById<TabBarView>(ViewIds.tabBar)
        for (i in 0 until 400) {
            idle(50)
            CameraHost.idleCamera()
            if (tabBar.galleryImage.drawable != null) break
            Thread.sleep(50)
        }
        val rows = media.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id", "_data", "width", "height"), null, null, null)
        rows.use {
            while (it.moveToNext()) {
                val file = File(it.getString(1))
                val exif = ExifInterface(file.path)
                println("photo saved: ${file.name} ${it.getInt(2)}x${it.getInt(3)} (ratio ${camera.previewRatio}), GPS ${exif.latLong?.joinToString()}")
                val small = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = 4 })
                File(System.getProperty("screenshots.dir", "target/screenshots"), "09-photo.png").outputStream().use {
                    small.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
                }
            }
        }
        println("gallery thumbnail shown: ${tabBar.galleryImage.visibility == View.VISIBLE}, ${tabBar.galleryImage.drawable}")
        shot(main, "10-camera-photo-taken")
    }
}
