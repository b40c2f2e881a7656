/*
 * Drives Camera2Service under Robolectric against the fake back (0) and front (1) cameras, with
 * ShadowImageReader and a recording capture session in place of the hardware. Each test gets a new
 * service from setUp, with listeners that count completed opens and record the chosen preview
 * size. Tests step the loopers with idle() after each open, because the open only completes, and
 * its listener only runs, once queued work has been run. The private fields previewRequestBuilder,
 * backgroundThread, cameraDevice and captureSession are read by reflection to check the requests
 * the service builds and the state it keeps.
 */
package com.obrilix.doka.camera

import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.os.HandlerThread
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.camerasdk.camera2.Camera2Service
import com.obrilix.doka.testing.FakeCameras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/**
 * Camera2Service on the cameras FakeCameras registers: it opens the chosen lens on the preview
 * texture, reports the preview size and takes its zoom and exposure ranges from that camera, and
 * meters a tapped point; a close while opening leaves the camera closed, a reopen keeps the
 * exposure, the still request carries the exposure and the flash; a capture with no open camera
 * answers null (CameraTabTest takes a photo).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowImageReader::class, FakeCameras.RecordingSession::class])
class Camera2ServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var service: Camera2Service
    /**
     * Raised by the opened listener, so it counts only opens that actually completed, not calls to
     * openCamera.
     */
    private var openedCount = 0
    /**
     * Last size passed to the resolution listener; stays null until a camera opens.
     */
    private var resolution: Pair<Int, Int>? = null

    @Before
    fun setUp() {
        FakeCameras.register(context)
        service = Camera2Service(context)
        service.setOnCameraOpenedListener { openedCount++ }
        service.setOnResolutionSelectedListener { width, height -> resolution = width to height }
        // The preview texture is set before any open, since the service opens the lens onto it.
        service.setPreviewSurface(SurfaceTexture(0))
    }

    /** Runs the camera thread and the main thread until both have nothing left to do. */
    private fun idle() {
        // Three passes over every looper, so work that one looper posts to another during a pass
        // is also run. An example is an open finishing on the camera thread and its listener then
        // running on the main one.
        repeat(3) { ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() } }
    }

    @Test
    fun opensBackCameraAndReportsItsRanges() {
        service.openCamera(0)
        idle()

        assertEquals(1, openedCount)
        // The 4:3 size nearest to 1080p.
        assertEquals(1440 to 1080, resolution)
        assertEquals(0.6f, service.minZoomRatio)
        assertEquals(10f, service.maxZoomRatio)
        assertEquals(listOf(0.6f, 1f, 3f), service.zoomRatioPresets)
        assertEquals(-12, service.minExposureCompensation)
        assertEquals(12, service.maxExposureCompensation)
        // Asking for 25x is clamped to the top of the range rather than refused.
        service.setZoomRatio(25f)
        assertEquals(10f, service.getZoomRatio())
    }

    @Test
    fun lensSwitchReopensWithTheFrontCamera() {
        service.openCamera(0)
        idle()
        service.closeCamera()
        service.openCamera(1)
        idle()

        // Closing and then opening the front lens counts as a second open, and every range is read
        // again from the front camera rather than kept from the back one.
        assertEquals(2, openedCount)
        assertEquals(1f, service.minZoomRatio)
        assertEquals(4f, service.maxZoomRatio)
        assertEquals(listOf(1f, 3f), service.zoomRatioPresets)
        assertEquals(-8, service.minExposureCompensation)
        assertEquals(8, service.maxExposureCompensation)
    }

    @Test
    fun focusAtMeetersTheTappedPointOnTheSensor() {
        service.openCamera(0)
        idle()
        // A tap a quarter across and half down a portrait view lands, on the back sensor turned
        // by 90 degrees, at half across and three quarters down the 4000x3000 active array.
        service.focusAt(270f, 960f, 1080, 1920)

        // The builder is private, so it is read by reflection; it holds the regions that the next
        // preview request will carry.
        val builder: CaptureRequest.Builder = ReflectionHelpers.getField(service, "previewRequestBuilder")
        val region = builder.get(CaptureRequest.CONTROL_AF_REGIONS)!!.single()
        // The rect is a 300-by-300 square centred on (2000, 2250), which is half of 4000 and three
        // quarters of 3000. Exposure metering must use the same rect as focus.
        assertEquals(Rect(1850, 2100, 2150, 2400), region.rect)
        assertEquals(region.rect, builder.get(CaptureRequest.CONTROL_AE_REGIONS)!!.single().rect)
    }

    @Test
    fun closeBeforeTheOpenCompletesLeavesTheCameraClosed() {
        // Pausing the camera thread's looper holds the open's queued work, so the close is issued
        // before the open can complete.
        val cameraLooper = shadowOf(ReflectionHelpers.getField<HandlerThread>(service, "backgroundThread").looper)
        cameraLooper.pause()
        service.openCamera(0)
        service.closeCamera()
        cameraLooper.unPause()
        idle()

        // Once the held work runs, no opened callback fires and no device is kept.
        assertEquals(0, openedCount)
        assertEquals(null, ReflectionHelpers.getField<CameraDevice?>(service, "cameraDevice"))
    }

    @Test
    fun reopenForANewRatioKeepsTheExposure() {
        service.openCamera(0)
        idle()
        service.setExposureCompensation(6)
        // Changing the ratio reopens the camera, and the rebuilt preview request must still carry
        // the exposure set before it.
        service.setAspectRatio(RatioType.RATIO_1_1)
        idle()

        assertEquals(2, openedCount)
        val builder: CaptureRequest.Builder = ReflectionHelpers.getField(service, "previewRequestBuilder")
        assertEquals(6, builder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
    }

    /** The request of the still capture taken after [settings], on the open back camera. */
    private fun stillRequest(settings: () -> Unit): CaptureRequest {
        service.openCamera(0)
        idle()
        settings()
        service.takePicture {}
        // The recording session keeps every request it received; the last one is the still capture
        // that takePicture submitted.
        return Shadow.extract<FakeCameras.RecordingSession>(ReflectionHelpers.getField(service, "captureSession")).captures.last()
    }

    @Test
    fun stillCaptureCarriesTheChosenExposure() {
        assertEquals(6, stillRequest { service.setExposureCompensation(6) }.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
    }

    @Test
    fun flashStillCaptureLetsAeFireTheFlash() {
        val request = stillRequest { service.setFlashEnabled(true) }
        // With flash on, the still request uses the always-flash AE mode, so auto-exposure fires
        // the flash.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, request.get(CaptureRequest.CONTROL_AE_MODE))
    }

    @Test
    fun takePictureWithoutAnOpenCameraAnswersNull() {
        var answered = false
        // Starting non-null proves that the callback itself passed null. answered shows the
        // callback ran at once, with no idle.
        var result: ICameraService.PhotoCaptureResult? = ICameraService.PhotoCaptureResult(ByteArray(1))
        service.takePicture { answered = true; result = it }
        assertTrue(answered)
        assertEquals(null, result)
    }
}
