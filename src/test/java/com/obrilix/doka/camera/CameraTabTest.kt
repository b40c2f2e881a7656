/*
 * Runs the whole MainActivity on the fake cameras, a fake MediaStore and an image reader shadow
 * that yields JPEGs, and checks the camera tab end to end. openTab launches the screen, then
 * confirms the camera explanation and answers the permission request. openCamera does the same
 * with the camera allowed, then hands the fragment its preview surface, after which tests drive
 * the controls through the fragment's views. Private fields of the camera service are read by
 * reflection to check what each control reached. Loopers are stepped with the shared idle helper,
 * given a duration where timed UI has to run out.
 */
package com.obrilix.doka.camera

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.exifinterface.media.ExifInterface
import app.camera.options.CameraOption
import app.camera.options.CameraOptions
import app.camera.ui.CameraFragment
import app.location.LocationHelper
import app.res.ViewIds
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.CameraHost
import com.obrilix.doka.testing.FakeCameras
import com.obrilix.doka.testing.FakeMediaStore
import com.obrilix.doka.testing.HostSetup
import com.obrilix.doka.testing.Screens.idle
import com.obrilix.doka.view.TabBarView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.util.ReflectionHelpers
import java.io.File
import kotlin.math.pow

/**
 * The camera tab in MainActivity on the cameras FakeCameras registers: the permission path, a photo
 * from the shutter to MediaStore, then each control's rule as the fragment, the store and the
 * camera service see it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowImageReader::class, FakeCameras.JpegSurfaceImage::class, FakeMediaStore.NoDup::class])
class CameraTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    /**
     * Looked up by tag on every use, so it is always the fragment in the latest main.
     */
    private val camera get() = main.supportFragmentManager.findFragmentByTag("camera_fragment") as CameraFragment

    @Before
    fun setUp() {
        FakeCameras.register(app)
        // The app-wide helper keeps the context it was first made with; each test has a new application.
        ReflectionHelpers.setStaticField(LocationHelper::class.java, "instance", null)
    }

    /** Launches the main screen and confirms the camera explanation dialog, answering the request with [allow]. */
    private fun openTab(allow: Boolean) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        CameraHost.confirmExplanation()
        CameraHost.answerPermissions(main, allow)
        idle()
    }

    /** The tab opened with the camera allowed and the preview texture handed over. */
    private fun openCamera(): CameraFragment {
        // Marks the location explanation as already shown, so tests that need only the camera are
        // not left with that dialog waiting.
        MMKVUtil.putBoolean("LOCATION_PERMISSION_EXPLAINED", true)
        openTab(allow = true)
        CameraHost.feedSurface(camera)
        idle()
        return camera
    }

    private fun <T> serviceField(name: String): T = ReflectionHelpers.getField(camera.cameraService, name)

    @Test
    fun allowedCameraOpensTheStoredLensThenLocationIsExplainedAndTaken() {
        // The stored lens choice 1 must be the one opened, checked through the service's lens
        // field and the front camera's upper zoom bound.
        MMKVUtil.putInt("LENS_FACING", 1)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.0; longitude = 120.0; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        openTab(allow = true)
        // Confirming the camera explanation stores it as shown.
        assertTrue(MMKVUtil.getBoolean("CAMERA_PERMISSION_EXPLAINED", false))

        CameraHost.feedSurface(camera)
        idle()
        assertEquals(1, serviceField<Int>("currentLensFacing"))
        assertEquals(FakeCameras.FRONT_ZOOM.upper, camera.maxZoomRatio)

        // Once the camera is up, a second explanation, for location, appears. Confirming it
        // requests fine location, and allowing that leaves the simulated fix as the helper's last
        // location.
        CameraHost.confirmExplanation()
        assertTrue(MMKVUtil.getBoolean("LOCATION_PERMISSION_EXPLAINED", false))
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(main).lastRequestedPermission.requestedPermissions)
        CameraHost.answerPermissions(main, allow = true)
        assertEquals(fix.latitude, LocationHelper.getInstance(app).lastLocation!!.latitude, 0.0)
    }

    @Test
    fun deniedCameraClosesTheScreen() {
        openTab(allow = false)
        assertTrue(main.isFinishing)
    }

    @Test
    fun shutterSavesThePhotoInPicturesDokaAndTheTabBarShowsIt() {
        val media = FakeMediaStore.install()
        val fragment = openCamera()
        val shutter = fragment.binding.ivCapture
        CameraHost.touch(shutter, shutter.width / 2f, shutter.height / 2f)
        // The press starts a capture on the camera thread. The JPEG is then delivered into the
        // service as if the sensor had produced it.
        CameraHost.idleCamera()
        // the sensor's JPEG, already upright and of the chosen 3:4 ratio: saved as it is
        val jpeg = FakeCameras.jpeg(300, 400, ExifInterface.ORIENTATION_NORMAL)
        FakeCameras.deliverJpeg(fragment.cameraService, jpeg)
        val tabBar = main.findViewById<TabBarView>(ViewIds.tabBar)
        // Polls until the tab bar's gallery thumbnail is set, stepping the camera thread on each
        // try; the test treats that thumbnail as the sign the photo was saved.
        HostSetup.await { CameraHost.idleCamera(); tabBar.galleryImage.drawable != null }

        val columns = arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DATA)
        media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            // RELATIVE_PATH is compared without its trailing slash.
            assertEquals("Pictures/Doka", it.getString(0).trimEnd('/'))
            assertArrayEquals(jpeg, File(it.getString(1)).readBytes())
        }
    }

    @Test
    fun aCancelledShutterPressTakesNoPhoto() {
        val fragment = openCamera()
        val shutter = fragment.binding.ivCapture
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)) {
            // A down and then a cancel on the shutter's centre, with no up, so the press never
            // completes.
            shutter.dispatchTouchEvent(MotionEvent.obtain(time, time, action, shutter.width / 2f, shutter.height / 2f, 0))
        }
        idle(500)
        // a capture spins the shutter until the photo is in
        assertEquals(0f, shutter.rotation)
    }

    @Test
    fun ratioButtonCyclesOneOneNineSixteenThreeFourAndStoresEach() {
        val fragment = openCamera()
        val seen = (0 until 3).map {
            fragment.binding.ivRatio.performClick()
            idle(500)
            CameraHost.idleCamera()
            assertEquals(fragment.previewRatio, MMKVUtil.getString("PREVIEW_RATIO", ""))
            assertEquals(fragment.previewRatio, serviceField<RatioType>("currentRatio").name)
            // Each press must update four things together: the fragment, the stored PREVIEW_RATIO,
            // the service's current ratio and the mask's aspect ratio.
            RatioType.valueOf(fragment.previewRatio!!).also { assertEquals(it.ratio, fragment.binding.maskView.aspectRatio) }
        }
        // Three presses come back round to 3:4.
        assertEquals(listOf(RatioType.RATIO_1_1, RatioType.RATIO_9_16, RatioType.RATIO_3_4), seen)
    }

    @Test
    fun optionCardStoresEachOptionAndAppliesIt() {
        val fragment = openCamera()
        fragment.binding.ivSetting.performClick()
        idle()
        val items = fragment.binding.cameraOptionFloat.recyclerOptions
        for (on in listOf(true, false)) {
            // The first pass taps all four rows to turn them on; the second pass taps them again
            // to turn them off.
            for (i in 0 until 4) items.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            // The default given is the opposite of the expected value, so a key that was never
            // written fails.
            assertEquals(List(4) { on }, CameraOption.values().map { MMKVUtil.getBoolean(it.name, !on) })
            assertEquals(List(4) { on }, CameraOptions.options.map { it.selected })
            assertEquals(on, serviceField<Boolean>("flashEnabled"))
            assertEquals(on, fragment.binding.cameraLevelGaugeView.visibility == View.VISIBLE)
            // Each option reaches its own target: flash goes to the service, gradient to the level
            // gauge's visibility, and touch shot and save raw to fragment flags.
            assertEquals(listOf(on, on), listOf(fragment.touchShotEnabled, fragment.saveRawEnabled))
        }
    }

    @Test
    fun zoomStaysInTheCameraRangeAndTheButtonsFollowIt() {
        val fragment = openCamera()
        // 25 and 0.1 are clamped to the back camera's range of 0.6 to 10; 3.5 lies inside it and
        // is kept.
        for ((asked, kept) in listOf(25f to 10f, 0.1f to 0.6f, 3.5f to 3.5f)) {
            fragment.setZoom(asked)
            assertEquals(kept, fragment.cameraService!!.getZoomRatio())
        }
        val checked = fragment.binding.rgZoomRatio.checkedRadioButtonId
        // The checked button shows the current zoom even though 3.5 is not one of the back
        // camera's presets 0.6, 1 and 3.
        assertEquals("3.5x", fragment.binding.rgZoomRatio.findViewById<android.widget.TextView>(checked).text)
    }

    @Test
    fun longPressShowsTheDialWhichZoomsByTheDragAlone() {
        val fragment = openCamera()
        fragment.setZoom(2f)
        val button = fragment.binding.rgZoomRatio.getChildAt(1)
        val time = SystemClock.uptimeMillis()
        fun finger(action: Int, x: Float) = button.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, 10f, 0))
        finger(MotionEvent.ACTION_DOWN, 10f)
        idle(700)
        // Holding the second zoom button for 700 ms brings up the dial.
        assertEquals(View.VISIBLE, fragment.binding.zoomDialView.visibility)
        // 24 px to the right: a doubling takes 120 dp, and dragging right lowers the zoom
        finger(MotionEvent.ACTION_MOVE, 10f)
        finger(MotionEvent.ACTION_MOVE, 34f)
        finger(MotionEvent.ACTION_UP, 34f)
        val octave = 120f * fragment.resources.displayMetrics.density
        // The zoom is 2 * 2^(-24 / octave), where octave is 120 dp in pixels. At density 1 that is
        // 2 * 2^(-0.2), about 1.74.
        assertEquals(2f * 2f.pow(-24f / octave), fragment.cameraService!!.getZoomRatio(), 0.001f)
    }

    @Test
    fun theDialGetsTheFingerAtItsOwnPlace() {
        val fragment = openCamera()
        val dial = fragment.binding.zoomDialView
        val seen = ArrayList<Float>()
        // Returning false leaves the dial's own handling in place while recording each x it
        // receives.
        dial.setOnTouchListener { _, e -> seen.add(e.x); false }
        val at = IntArray(2).also { fragment.binding.rgZoomRatio.getChildAt(1).getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        // Events enter at the window's root in screen coordinates, 10 px into the button, so the
        // dial receives them only through the screen's own routing.
        fun finger(action: Int) = main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, at[0] + 10f, at[1] + 10f, 0))
        finger(MotionEvent.ACTION_DOWN)
        idle(700)
        finger(MotionEvent.ACTION_MOVE)
        finger(MotionEvent.ACTION_UP)
        val dialAt = IntArray(2).also { dial.getLocationOnScreen(it) }
        // Every event the dial saw carries a single x: the screen point converted into the dial's
        // own coordinates.
        assertEquals(listOf(at[0] + 10f - dialAt[0]), seen.distinct())
    }

    @Test
    fun tapShowsTheExposureBarWhichSpansTheCameraRangeAndHidesAfterTwoSeconds() {
        val fragment = openCamera()
        val view = fragment.binding.glSurfaceView
        CameraHost.touch(view, view.width / 2f, view.height / 2f)
        val bar = fragment.binding.seekbarExposure
        assertEquals(View.VISIBLE, bar.visibility)
        // Progress 0 to 100 spans -12 to 12 linearly, so 75 gives -12 + 75 * 24 / 100 = 6.
        for ((progress, exposure) in listOf(0 to -12, 100 to 12, 75 to 6)) {
            bar.progress = progress
            assertEquals(exposure, fragment.cameraService!!.getExposureCompensation())
        }
        idle(1900)
        assertEquals(View.VISIBLE, bar.visibility)
        idle(200)
        // The bar is still shown after 1.9 s in all and gone after 2.1 s, which places the hide
        // delay between the two.
        assertEquals(View.GONE, bar.visibility)
    }
}
