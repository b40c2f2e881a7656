/*
 * Handles each camera frame in two stages. While fragment.loading is set, the frame is converted
 * to NV21, rotated upright, encoded as JPEG at quality 80 and uploaded, and then loading is
 * cleared. Next, template matching starts on a background coroutine, but only when a template is
 * loaded, matching is enabled and no earlier scanJob is still active. Because at most one scanJob
 * runs at a time, frames that arrive during a match are dropped, not queued.
 */
package app.camera.ui

import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.util.ImageAnalysisUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Every path either closes the frame or hands it to matchHomography, so the frame is never
 * left open here.
 */
class FrameAnalyzer(private val fragment: CameraFragment) :
    ICameraService.FrameCallback {
    override fun onFrameAvailable(frame: ICameraService.CameraFrame) {
        if (fragment.loading) {
            val image = frame.image
            if (image != null) {
                val nv21 = ImageAnalysisUtil.yuv_420_888toNv21(image)
                val rotated = ByteArray(nv21.size)
                // The boolean result is read as "width and height swapped", so a 640x480 frame
                // rotated by 90 is encoded as 480x640.
                val swapped = ImageAnalysisUtil.rotateNV21(
                    nv21,
                    rotated,
                    frame.width,
                    frame.height,
                    frame.rotationDegrees
                )
                val jpeg = ImageAnalysisUtil.nv21ToJpeg(
                    rotated,
                    if (swapped) frame.height else frame.width,
                    if (swapped) frame.width else frame.height,
                    80
                )
                if (jpeg != null) {
                    fragment.uploadFrame(jpeg, frame.rotationDegrees)
                }
            }
            // Cleared even when the image is null or encoding fails, so there is at most one
            // upload attempt per loading cycle.
            fragment.loading = false
        }

        if (fragment.templateGray == null) {
            frame.close()
            return
        }
        fragment.scanJob?.let {
            if (it.isActive) {
                frame.close()
                return
            }
        }
        if (!fragment.templateMatching) {
            frame.close()
            return
        }

        // Recreate the scope if its job has been cancelled
        val job = fragment.scope.coroutineContext[Job]
        // A coroutine launched in a cancelled scope is cancelled before its body runs, so
        // matchHomography would never get the frame to close it.
        if (job != null && !job.isActive) {
            fragment.scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        }

        // Dispatchers.Default overrides the scope's Main dispatcher, so matching runs off the UI
        // thread.
        fragment.scanJob = fragment.scope.launch(Dispatchers.Default) {
            matchHomography(fragment, frame)
        }
    }

}
