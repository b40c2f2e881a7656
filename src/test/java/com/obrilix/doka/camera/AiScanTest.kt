/*
 * Runs the camera tab's AI scan by feeding generated frames straight into the frame callback that
 * CameraFragment registered on its camera service. The first frame is uploaded, and the backend's
 * answer becomes templateGray. Later frames are matched against that template, and the overlay's
 * mappedCenter gives the template's centre in view pixels. Once that centre is near the middle,
 * the fragment zooms to the result's focal length and applies the recommended filter.
 * Build.MANUFACTURER is written per test because the scan refuses other devices. Native graphics
 * mode lets bitmaps and matching work on real pixels.
 */
package com.obrilix.doka.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.view.View
import app.camera.ui.CameraFragment
import app.camera.ui.TemplateTarget
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.CameraHost
import com.obrilix.doka.testing.FakeFrames
import com.obrilix.doka.testing.HostSetup
import com.obrilix.doka.testing.Screens.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import kotlin.math.abs
import kotlin.math.max

/**
 * The AI composition scan through the camera screen's own code: the backend's template picture
 * matched in the live frames (ORB, Hamming matcher, RANSAC homography), the zoom and filter once
 * it is centred, and the scan's failure path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiScanTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var fragment: CameraFragment

    @Before
    fun setUp() {
        fragment = CameraHost.openCameraTab()
    }

    @Test
    fun scanMapsTheTemplateThenOnceCentredZoomsToItWithTheRecommendedFilter() {
        // The scan checks the manufacturer, and writing this static field lets it start in this
        // test.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        // Enables the recommended-filter step that the final assertions check.
        MMKVUtil.putBoolean("AI_FILTER_ENABLED", true)
        // Frames only as time passes: the scan's endless animations would otherwise run the tip's
        // timers within one idle.
        ShadowChoreographer.setPaused(true)
        fragment.binding.llAiScanToggle.performClick()
        // Reads the callback from the service's frameCallback field, so the test can deliver
        // frames as the camera would.
        val frames = ReflectionHelpers.getField<ICameraService.FrameCallback>(fragment.cameraService, "frameCallback")
        val scene = FakeFrames.scene(480, 640)
        // the uploaded frame comes back from the backend with its bright quarter as the template
        frames.onFrameAvailable(FakeFrames.frame(scene, 90))
        // Polls until the upload's answer has set templateGray.
        waitFor { fragment.templateGray != null }
        assertTrue(fragment.templateMatching)

        // the next back-camera frame (sensor turned by 90 degrees) of the same scene
        frames.onFrameAvailable(FakeFrames.frame(scene, 90))
        waitFor { fragment.binding.overlay.mappedCenter != null }
        // the quarter's centre (360, 160) in view space: the 480x640 frame fills the preview, centred
        val view = fragment.binding.glSurfaceView
        // fit is the larger of the two scales, so the frame covers the view and its overflow is
        // split evenly on both sides. For example, a 1080x2400 view gives fit = max(2.25, 3.75) =
        // 3.75. The frame then spans 1800x2400, and x = (1080 - 1800) / 2 + 360 * 3.75 = 990,
        // checked within 3 px.
        val fit = max(view.width / 480.0, view.height / 640.0)
        val mapped = fragment.binding.overlay.mappedCenter!!
        assertEquals((view.width - 480 * fit) / 2 + 360 * fit, mapped.x.toDouble(), 3.0)
        assertEquals((view.height - 640 * fit) / 2 + 160 * fit, mapped.y.toDouble(), 3.0)
        // shown as the mapping marker, far from the centre: no zoom effect yet
        assertTrue(fragment.binding.overlay.showMapping)
        assertTrue(fragment.templateMatching)

        // the phone turned until the quarter is in the middle
        val turned = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
        Canvas(turned).apply { drawColor(Color.rgb(70, 80, 90)); drawBitmap(scene, -120f, 160f, null) }
        frames.onFrameAvailable(FakeFrames.frame(turned, 90))
        // scanResult is read straight after the centred frame, so it must already hold the answer
        // from the upload.
        val result = fragment.scanResult!!
        // Clamping the focal length to the camera's ratio range gives a zoom the fragment can
        // reach. The wait below allows 0.01 of difference.
        val zoom = result.exifFocalLength.coerceIn(fragment.minZoomRatio, fragment.maxZoomRatio)
        waitFor { fragment.binding.tvAiFilterTip.isShown && abs(fragment.zoomRatio - zoom) < 0.01f }
        val filter = result.aiCameraFilter!!
        assertEquals(filter.filterName, fragment.filters[fragment.filterIndex].code)
        assertTrue(fragment.filterSwitch)
        // trimEnd drops trailing whitespace that the tip text may carry after the reason.
        assertEquals("推荐滤镜: ${filter.filterName}\n${filter.reason}", fragment.binding.tvAiFilterTip.text.toString().trimEnd())
    }

    @Test
    fun aNextTemplateLeavesTheLoadersOwnBitmapUnrecycledOnAnUnturnedSensor() {
        // Orientation 0 is the unturned case. Replacing the first template with a second must
        // leave the bitmap handed in by the loader unrecycled.
        fragment.sensorOrientation = 0
        val first = FakeFrames.scene(480, 640)
        TemplateTarget(fragment).onResourceReady(first, null)
        TemplateTarget(fragment).onResourceReady(FakeFrames.scene(480, 640), null)
        assertFalse(first.isRecycled)
    }

    @Test
    fun scanRunsOnXiaomiOnlyAndAFailedUploadEndsIt() {
        val toggle = fragment.binding.llAiScanToggle
        // Without the manufacturer written, the toggle only shows a toast and frame analysis stays
        // off.
        toggle.performClick()
        assertEquals("当前设备暂不支持AI构图", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.frameAnalysisEnabled)

        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        toggle.performClick()
        assertTrue(fragment.binding.scanAnimationView.isAnimating)
        assertEquals(View.VISIBLE, fragment.binding.llAiScanCancel.visibility)
        // the camera's next frame is uploaded; the server fails
        HostSetup.backend().failNext(500)
        val frames = ReflectionHelpers.getField<ICameraService.FrameCallback>(fragment.cameraService, "frameCallback")
        frames.onFrameAvailable(FakeFrames.frame(FakeFrames.scene(480, 640), 90))
        HostSetup.awaitAnswer()

        // After the failure every scan control returns to its idle state and loading clears, so a
        // new scan can start.
        assertEquals("识别场景失败 1 \n请检查网络环境", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, fragment.binding.scanAnimationView.visibility)
        assertEquals(View.VISIBLE, toggle.visibility)
        assertEquals(View.GONE, fragment.binding.llAiScanCancel.visibility)
        assertFalse(fragment.frameAnalysisEnabled)
        assertFalse(fragment.loading)
    }

    @Test
    fun retryStopsAfterThreeRoundsAndExitStartsOver() {
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        // Setting frameIndex to 3 reaches the three-round limit: the action refuses another round
        // and sets no loading.
        fragment.frameIndex = 3
        fragment.binding.llAiScanAction.performClick()
        assertEquals("目前最多支持3次连续构图", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.loading)

        // Cancelling resets frameIndex to 0, so the next action starts a scan and sets loading.
        fragment.binding.llAiScanCancel.performClick()
        assertEquals(0, fragment.frameIndex)
        fragment.binding.llAiScanAction.performClick()
        assertTrue(fragment.loading)
    }
}
