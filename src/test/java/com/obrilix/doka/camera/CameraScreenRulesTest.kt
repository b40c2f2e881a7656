package com.obrilix.doka.camera

import android.app.Application
import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import app.camera.options.CameraOption
import app.camera.options.CameraOptions
import app.camera.options.FilterItem
import app.camera.ui.cropToRatio
import app.camera.ui.readExifOrientation
import film.FilmStocks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The camera screen's pure rules: centre crop to the chosen ratio, the EXIF orientation of a
 * captured JPEG, the option card's starting state and the filter list against the film stocks.
 * None of them needs the app's start, so a plain Application hosts them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreenRulesTest {

    @Test
    fun cropToRatioCutsTheCentreAndKeepsAMatchingBitmap() {
        val landscape = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val cropped = cropToRatio(landscape, 0.75f)
        assertEquals(225 to 300, cropped.width to cropped.height)

        val portrait = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        assertSame(portrait, cropToRatio(portrait, 0.75f))
    }

    @Test
    fun readExifOrientationReadsTheJpegTag() {
        val file = File.createTempFile("capture", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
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
        assertEquals(FilmStocks.stocks.map { it.code }, FilterItem.values().map { it.code })
    }
}
