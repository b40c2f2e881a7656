/*
 * Checks two parts of the camera's AI scan: the request CameraFragment.uploadFrame sends to
 * api/scene/upload, compared as one map of every field, and the NV21 buffer ImageAnalysisUtil
 * builds from a YUV_420_888 frame.
 */
package com.obrilix.doka.camera

import app.camera.ui.CameraFragment
import com.obrilix.doka.camerabase.util.ImageAnalysisUtil
import com.obrilix.doka.testing.FakeFrames
import com.obrilix.doka.testing.HostSetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * The frame upload CameraFragment sends for the AI scan, as the stand-in backend receives it, and
 * the NV21 copy of a camera frame it is encoded from.
 */
@RunWith(RobolectricTestRunner::class)
class FrameUploadTest {

    @Test
    fun uploadSendsTheFrameWithItsSettings() {
        // ImageIO encodes the blank 64 × 48 JPEG on the plain JVM. Only its byte count is checked.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        val fragment = CameraFragment()
        fragment.frameIndex = 3
        fragment.zoomRatio = 2f

        fragment.uploadFrame(jpeg, 90)
        HostSetup.awaitAnswer()

        val sent = HostSetup.backend().lastRequest("api/scene/upload")
        // The timestamp is made at send time, so it is read back from the request itself and must
        // also appear in the file name.
        val timestamp = sent["timestamp"]!!
        assertEquals(
            mapOf("file" to "frame_$timestamp.jpg, image/jpeg, ${jpeg.size} bytes", "scene" to "scenery",
                "orientation" to "shu", "frameIndex" to "3", "zoom" to "2.0", "aiFilter" to "off", "timestamp" to timestamp),
            sent)
        assertTrue(timestamp.toLong() > 0)
    }

    @Test
    fun paddedFrameGivesOneFrameOfNv21() {
        val frame = FakeFrames.frame(FakeFrames.scene(64, 48), 0, 16)
        // NV21 holds a full Y plane followed by quarter-size interleaved chroma: 3072 + 1536 =
        // 4608 bytes for 64 × 48, with no padding carried into the output.
        assertEquals(64 * 48 * 3 / 2, ImageAnalysisUtil.yuv_420_888toNv21(frame.image).size)
    }
}
