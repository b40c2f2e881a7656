/*
 * Checks the camera screen's pieces one at a time, outside MainActivity. The crop and EXIF helpers
 * run on plain bitmaps and files. The option card and the filter list are checked against their
 * sources, and the level gauge and mapping view are drawn or attached on their own. The capture
 * pipeline runs through CaptureResultDispatcher on a bare CameraFragment. The capture helper is
 * the shared path for those tests: it sets up storage, OpenCV and a new fake MediaStore, then sets
 * the fragment's ratio, filter and keep-original fields and the stored watermark style. It then
 * dispatches one JPEG and reads every saved photo back by display name. Native graphics mode lets
 * the tests draw, decode and sample real pixels.
 */
package com.obrilix.doka.camera

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import app.camera.options.CameraOption
import app.camera.options.CameraOptions
import app.camera.options.FilterItem
import app.camera.options.WatermarkStyle
import app.camera.ui.CameraFragment
import app.camera.ui.CaptureResultDispatcher
import app.camera.ui.cropToRatio
import app.camera.ui.readExifOrientation
import app.location.LocationHelper
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.FakeCameras
import com.obrilix.doka.testing.FakeMediaStore
import com.obrilix.doka.view.CameraLevelGaugeView
import com.obrilix.doka.view.CameraMappingView
import film.FilmStocks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File
import kotlin.math.abs

/**
 * The camera screen's rules: centre crop to the chosen ratio, the EXIF orientation of a captured
 * JPEG, the option card's starting state, the filter list against the film stocks, the level
 * gauge's colour, the mapping animation while the view is in a window, and the capture pipeline
 * (CaptureResultDispatcher into MediaStore, or a file before Android Q). None of them
 * needs the app's start, so a plain Application hosts them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [FakeMediaStore.NoDup::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreenRulesTest {

    @Test
    fun cropToRatioCutsTheCentreAndKeepsAMatchingBitmap() {
        val landscape = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val cropped = cropToRatio(landscape, 0.75f)
        // Cutting 400x300 to width/height 0.75 keeps the full 300 height and takes 300 * 0.75 =
        // 225 of the width, from the centre.
        assertEquals(225 to 300, cropped.width to cropped.height)

        val portrait = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        // A bitmap already at the ratio (300 / 400 = 0.75) comes back as the same object.
        assertSame(portrait, cropToRatio(portrait, 0.75f))
    }

    @Test
    fun readExifOrientationReadsTheJpegTag() {
        val file = File.createTempFile("capture", ".jpg")
        // A real JPEG is written first, so ExifInterface has a file to add the orientation tag to.
        file.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        // The reader works on the raw bytes, as a capture result holds them, not on a file path.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, readExifOrientation(file.readBytes()))
    }

    @Test
    fun optionCardStartsWithFourEnabledUnselectedOptions() {
        val options = CameraOptions.options
        assertEquals(
            listOf(CameraOption.FLASH, CameraOption.TOUCH_SHOT, CameraOption.GRADIENT, CameraOption.SAVE_RAW),
            options.map { it.type }
        )
        assertEquals(List(4) { true to false }, options.map { it.enabled to it.selected })
    }

    @Test
    fun filterListFollowsTheFilmStocks() {
        // FilterItem must list the same codes, in the same order, as FilmStocks.
        assertEquals(FilmStocks.stocks.map { it.code }, FilterItem.values().map { it.code })
    }

    @Test
    fun levelGaugeIsYellowOnlyWithinTwoDegreesOfLevel() {
        val gauge = CameraLevelGaugeView(RuntimeEnvironment.getApplication(), null)
        // Laying out the view gives the gauge a 200x200 size to draw into; its centre pixel (100,
        // 100) is sampled.
        gauge.layout(0, 0, 200, 200)
        // 1.9 degrees is inside the two-degree band and 2.1 is just outside it. 88.5 is within two
        // degrees of 90, so a gauge held near vertical also reads as level.
        for ((tilt, color) in listOf(1.9f to Color.parseColor("#FFD300"), 2.1f to Color.WHITE, 88.5f to Color.parseColor("#FFD300"))) {
            gauge.tilt = tilt
            val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            gauge.draw(Canvas(bitmap))
            assertEquals("tilt $tilt", color, bitmap.getPixel(100, 100))
        }
    }

    @Test
    fun mappingAnimationRunsOnlyWhileTheViewIsInAWindow() {
        val root = Robolectric.buildActivity(Activity::class.java).setup().get().window.decorView as ViewGroup
        val view = CameraMappingView(root.context, null)
        root.addView(view)
        // Adding the view to the decor view attaches it to a window and starts the animation.
        // Removing it detaches it and stops the animation, and a second add starts it again.
        assertTrue(view.mappedAnimation.isAnimating)
        root.removeView(view)
        assertFalse(view.mappedAnimation.isAnimating)
        root.addView(view)
        assertTrue(view.mappedAnimation.isAnimating)
    }

    /**
     * One capture through the pipeline with the given settings: the sensor's [jpeg] goes in, and the
     * photos MediaStore then holds come out, by name.
     */
    private fun capture(
        jpeg: ByteArray, ratio: RatioType, watermark: WatermarkStyle = WatermarkStyle.OFF,
        lut: Bitmap? = null, intensity: Int = 100, keepOriginal: Boolean = false,
    ): Map<String, ByteArray> {
        val app = RuntimeEnvironment.getApplication()
        MMKVUtil.init(app, true)
        OpenCVLoader.initDebug()
        // Each call installs a new fake store, so the photos returned are only those saved by this
        // capture.
        val media = FakeMediaStore.install()
        // The AppCompat theme is set before setup, because AppCompatActivity will not start
        // without one.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply {
            get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        }.setup().get()
        val fragment = CameraFragment()
        // commitNow attaches the fragment and creates its views at once, so the fields set below
        // are in place before the dispatch.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The watermark style is read from storage by its code, not from a fragment field.
        MMKVUtil.putInt("WATERMARK_STYLE", watermark.code)
        fragment.previewRatio = ratio.name
        fragment.filterSwitch = lut != null
        fragment.filterIndex = 0
        fragment.filters[0].intensity = intensity
        // Caching the bitmap under the first filter's lut key hands the pipeline this table
        // directly.
        lut?.let { fragment.bitmapCache[fragment.filters[0].lut] = it }
        fragment.saveRawEnabled = keepOriginal
        runBlocking {
            // runBlocking returns only when dispatch has finished, so every file is complete
            // before the store is queried.
            CaptureResultDispatcher(fragment, ICameraService.PhotoCaptureResult(jpeg), ObjectAnimator(), app).dispatch()
        }
        return media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_display_name", "_data"), null, null, null).use {
            // Each row becomes its display name mapped to the bytes of the file at its _data path.
            // generateSequence stops at the first null, which comes after the last row.
            generateSequence { if (it.moveToNext()) it.getString(0) to File(it.getString(1)).readBytes() else null }.toMap()
        }
    }

    private fun decode(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    private fun assertColor(expected: Int, actual: Int) =
        assertTrue("%08x near %08x".format(actual, expected), (0..2).all { abs((expected shr it * 8 and 0xff) - (actual shr it * 8 and 0xff)) < 24 })

    @Test
    fun captureTurnsByExifThenCropsToTheChosenRatio() {
        // Stored as the back sensor writes it: landscape, to be turned 90 degrees clockwise.
        val sensor = FakeCameras.jpeg(400, 300, ExifInterface.ORIENTATION_ROTATE_90)
        // Turned, 400x300 becomes 300x400, which is already 3:4. 1:1 keeps 300x300, and 9:16 keeps
        // the full 400 height and 400 * 9 / 16 = 225 of the width.
        for ((ratio, size) in listOf(RatioType.RATIO_3_4 to (300 to 400), RatioType.RATIO_1_1 to (300 to 300), RatioType.RATIO_9_16 to (225 to 400))) {
            val photo = decode(capture(sensor, ratio).values.single())
            assertEquals(ratio.name, size, photo.width to photo.height)
            // Turned clockwise, the sensor's bottom-left (blue) quarter is the photo's top left.
            assertColor(Color.BLUE, photo.getPixel(5, 5))
            // The top-right sample must be red; taken with the blue top-left, it shows the photo
            // was turned clockwise and not the other way or left unturned.
            assertColor(Color.RED, photo.getPixel(photo.width - 5, 5))
        }
    }

    @Test
    fun watermarkIsDrawnOnlyWhenAStyleIsStored() {
        val sensor = FakeCameras.jpeg(300, 400, ExifInterface.ORIENTATION_NORMAL)
        // The bottom-right corner (white quarter) where the date goes, and the top band of the camera-interface frame.
        fun darkInCorner(photo: Bitmap) = (250 until 295).sumOf { x -> (370 until 395).count { y -> Color.blue(photo.getPixel(x, y)) < 128 } }
        val off = decode(capture(sensor, RatioType.RATIO_3_4, WatermarkStyle.OFF).values.single())
        assertEquals(0, darkInCorner(off))
        // With no style the box holds no dark pixel and the top-left keeps the sensor's red, so
        // nothing at all was drawn.
        assertColor(Color.RED, off.getPixel(5, 5))
        val date = decode(capture(sensor, RatioType.RATIO_3_4, WatermarkStyle.VINTAGE_ORANGE).values.single())
        // The date style must put more than 20 dark pixels into the 45x25 corner box.
        assertTrue(darkInCorner(date) > 20)
        val frame = decode(capture(sensor, RatioType.RATIO_3_4, WatermarkStyle.CAMERA_INTERFACE).values.single())
        // The camera-interface frame must lower the red channel at (5, 3), near the top edge,
        // which is pure red in the unmarked photo.
        assertTrue(Color.red(frame.getPixel(5, 3)) < 230)
    }

    @Test
    fun filterAppliesTheLookupTableAndKeepOriginalAddsTheUnfilteredCopy() {
        // A lookup table that turns every colour into its complement.
        val invert = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        for (y in 0 until 512) for (x in 0 until 512) {
            val blue = y / 64 * 8 + x / 64
            // The table is an 8x8 grid of 64x64 tiles. x within a tile gives red, y within a tile
            // gives green, and the tile's index (row * 8 + column) gives blue. Each runs 0 to 63,
            // is scaled to 0..255 and is inverted.
            invert.setPixel(x, y, Color.rgb(255 - x % 64 * 255 / 63, 255 - y % 64 * 255 / 63, 255 - blue * 255 / 63))
        }
        val sensor = FakeCameras.jpeg(300, 400, ExifInterface.ORIENTATION_NORMAL)
        val full = capture(sensor, RatioType.RATIO_3_4, lut = invert, keepOriginal = true)
        val name = full.keys.single { !it.endsWith("_1.jpg") }
        // With keep-original on, exactly two photos are saved: the filtered one, and an unfiltered
        // copy under the same name with _1 added.
        assertEquals(setOf(name, name.removeSuffix(".jpg") + "_1.jpg"), full.keys)
        assertColor(Color.CYAN, decode(full.getValue(name)).getPixel(5, 5))
        // The filtered photo's red corner becomes cyan, while the copy keeps the sensor's red.
        assertColor(Color.RED, decode(full.getValue(name.removeSuffix(".jpg") + "_1.jpg")).getPixel(5, 5))

        val half = capture(sensor, RatioType.RATIO_3_4, lut = invert, intensity = 50)
        // At intensity 50 the result lies halfway between red (255, 0, 0) and cyan (0, 255, 255),
        // which is about (128, 128, 128).
        assertColor(Color.rgb(128, 128, 128), decode(half.values.single()).getPixel(5, 5))
    }

    @Test
    fun beforeAndroidQThePhotoIsAFileInPicturesDokaWithTheLastLocation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.0; longitude = 120.0; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // Clearing the LocationHelper singleton makes it be built on this test's application,
        // where fine location is granted and the fix was simulated.
        ReflectionHelpers.setStaticField(LocationHelper::class.java, "instance", null)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 28 to take the file path used before Android Q. It is restored in
        // finally, so later tests see the real level even if the capture throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            capture(FakeCameras.jpeg(300, 400, ExifInterface.ORIENTATION_NORMAL), RatioType.RATIO_1_1)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doka").listFiles()!!.single()
        // The only file in Pictures/Doka must carry the simulated latitude in its EXIF, within
        // 1e-4.
        assertEquals(fix.latitude, ExifInterface(photo.path).latLong!![0], 1e-4)
    }
}
