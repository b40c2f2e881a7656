package com.obrilix.doka.camera

import android.graphics.Bitmap
import android.os.Build
import android.os.Looper
import android.view.View
import app.camera.ui.CameraFragment
import app.camera.ui.FrameAnalyzer
import app.camera.ui.TemplateTarget
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.testing.CameraHost
import com.obrilix.doka.testing.FakeFrames
import com.obrilix.doka.testing.HostSetup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import kotlin.math.max

/**
 * The AI composition scan through the camera screen's own code: the template picture matched in
 * the live frames (ORB, Hamming matcher, RANSAC homography) and the scan's failure path.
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun templateCutFromTheFrameIsFoundWhereItWasCut() {
        val scene = FakeFrames.scene(480, 640)
        // the template: the 200x240 box around (360, 180) in the scene's bright quarter, as the
        // backend would cut it
        TemplateTarget(fragment).onResourceReady(Bitmap.createBitmap(scene, 260, 60, 200, 240), null)
        idle()
        assertTrue(fragment.switching)

        // a back-camera frame of the same scene (sensor turned by 90 degrees)
        FrameAnalyzer(fragment).onFrameAvailable(FakeFrames.frame(scene, 90))
        runBlocking { fragment.scanJob!!.join() }
        idle()

        // the template centre in view space: the 480x640 frame fills the preview, centred
        val view = fragment.binding.glSurfaceView
        val fit = max(view.width / 480.0, view.height / 640.0)
        val mapped = fragment.binding.overlay.mappedCenter!!
        assertEquals((view.width - 480 * fit) / 2 + 360 * fit, mapped.x.toDouble(), 3.0)
        assertEquals((view.height - 640 * fit) / 2 + 180 * fit, mapped.y.toDouble(), 3.0)
        // shown as the mapping marker, far from the centre: no zoom effect yet
        assertTrue(fragment.binding.overlay.showMapping)
        assertTrue(fragment.switching)
    }

    @Test
    fun scanRunsOnXiaomiOnlyAndAFailedUploadEndsIt() {
        val toggle = fragment.binding.llAiScanToggle
        toggle.performClick()
        assertEquals("当前设备暂不支持AI构图", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.extensionPanelVisible)

        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        toggle.performClick()
        assertTrue(fragment.binding.scanAnimationView.isAnimating)
        assertEquals(View.VISIBLE, fragment.binding.llAiScanCancel.visibility)
        // the camera's next frame is uploaded; the server fails
        HostSetup.backend().failNext(500)
        val frames = ReflectionHelpers.getField<ICameraService.FrameCallback>(fragment.cameraService, "frameCallback")
        frames.onFrameAvailable(FakeFrames.frame(FakeFrames.scene(480, 640), 90))
        HostSetup.awaitAnswer()

        assertEquals("识别场景失败 1 \n请检查网络环境", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, fragment.binding.scanAnimationView.visibility)
        assertEquals(View.VISIBLE, toggle.visibility)
        assertEquals(View.GONE, fragment.binding.llAiScanCancel.visibility)
        assertFalse(fragment.extensionPanelVisible)
        assertFalse(fragment.loading)
    }

    @Test
    fun retryStopsAfterThreeRoundsAndExitStartsOver() {
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        fragment.frameIndex = 3
        fragment.binding.llAiScanAction.performClick()
        assertEquals("目前最多支持3次连续构图", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.loading)

        fragment.binding.llAiScanCancel.performClick()
        assertEquals(0, fragment.frameIndex)
        fragment.binding.llAiScanAction.performClick()
        assertTrue(fragment.loading)
    }
}
