/*
 * Tracks a reference image in live camera frames. Each frame is shrunk to a bounded grayscale
 * size, its ORB features are matched against the reference descriptors held by the fragment, and a
 * homography maps the reference centre into the frame. That point is then converted to view
 * coordinates, passed through the fragment's point smoother and posted to the UI thread. The
 * fragment's reference fields, detector, matcher, locked flag and smoother are shared state that
 * this code reads and writes.
 */
package app.camera.ui

import android.graphics.PointF
import com.obrilix.doka.camerabase.ICameraService
import org.opencv.calib3d.Calib3d
import org.opencv.core.Core
import org.opencv.core.DMatch
import org.opencv.core.Mat
import org.opencv.core.MatOfDMatch
import org.opencv.core.MatOfKeyPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.max

/**
 * Finds the reference in this frame with ORB matches and a RANSAC homography, then moves the
 * tracked point to the reference centre in view coordinates. The finally block closes the frame on
 * every exit, including the early return.
 */
suspend fun matchHomography(fragment: CameraFragment, frame: ICameraService.CameraFrame) {
    try {
        var m = fragment.convertFrameToGray(frame)
        val longSide = max(m.width(), m.height())
        // Limits the long side to 1000 px, e.g. 4000x3000 becomes 1000x750. Keypoints and the view
        // mapping both use this resized size.
        val scale = if (longSide > 1000) 1000.0 / longSide else 1.0
        if (scale != 1.0) {
            val resized = Mat()
            Imgproc.resize(m, resized, Size(m.width() * scale, m.height() * scale))
            // The full-size Mat is released as soon as the resized copy takes its place.
            m.release()
            m = resized
        }
        val kps2 = MatOfKeyPoint()
        val desc2 = Mat()
        val noMask = Mat()
        // The empty Mat means no mask, so keypoints are detected over the whole resized frame.
        fragment.orb.detectAndCompute(m, noMask, kps2, desc2)
        noMask.release()
        val refDesc = fragment.templateDescriptors
        val refKps = fragment.templateKeyPoints
        val refGray = fragment.templateGray
        // Without a reference or any descriptors in this frame there is nothing to match.
        if (refDesc == null || refKps == null || refGray == null || desc2.empty()) {
            m.release()
            desc2.release()
            kps2.release()
            return
        }
        val knn = ArrayList<MatOfDMatch>()
        // The reference is the query set and the frame is the train set, so queryIdx indexes
        // refKps and trainIdx indexes kps2. With k=2, each reference descriptor gets its two
        // nearest frame descriptors.
        fragment.matcher.knnMatch(refDesc, desc2, knn, 2)
        val good = ArrayList<DMatch>()
        // Ratio test at 0.9. A pair with only one neighbour is kept without a test.
        knn.forEach { matchPair ->
            val arr = matchPair.toArray()
            if (arr.size >= 2) {
                // Example: distances 30 and 40 keep the match (30 < 36), while 30 and 32 drop it
                // (30 is not below 28.8).
                if (arr[0].distance < 0.9f * arr[1].distance) good.add(arr[0])
            } else if (arr.size == 1) good.add(arr[0])
        }
        knn.forEach { it.release() }
        // With fewer than 6 surviving matches the homography is skipped and the tracked point
        // stays where it was.
        if (good.size >= 6) {
            val srcPts = ArrayList<Point>()
            val dstPts = ArrayList<Point>()
            val refKpArr = refKps.toArray()
            val curKpArr = kps2.toArray()
            good.forEach { dm ->
                val qIdx = dm.queryIdx
                val tIdx = dm.trainIdx
                // getOrNull skips a match whose index falls outside the keypoint arrays instead of
                // throwing.
                val srcPt = refKpArr.getOrNull(qIdx)?.pt
                val dstPt = curKpArr.getOrNull(tIdx)?.pt
                if (srcPt != null && dstPt != null) {
                    srcPts.add(Point(srcPt.x, srcPt.y))
                    dstPts.add(Point(dstPt.x, dstPt.y))
                }
            }
            // findHomography needs at least 4 point pairs, and out-of-range indices can leave
            // fewer than the 6 matches checked above.
            if (srcPts.size >= 4) {
                val srcMat = MatOfPoint2f()
                val dstMat = MatOfPoint2f()
                srcMat.fromList(srcPts)
                dstMat.fromList(dstPts)
                val mask = Mat()
                // RANSAC with a 4-pixel reprojection threshold, measured in resized-frame pixels,
                // ignores outlier matches. An empty result means no homography was found.
                val h = Calib3d.findHomography(srcMat, dstMat, Calib3d.RANSAC, 4.0, mask)
                if (!h.empty()) {
                    // This is the centre in reference pixels; for example, a 400x300 reference
                    // gives (200, 150).
                    val center = Point(refGray.cols() / 2.0, refGray.rows() / 2.0)
                    val srcCenter = MatOfPoint2f(center)
                    val dstCenter = MatOfPoint2f()
                    Core.perspectiveTransform(srcCenter, dstCenter, h)
                    val arr = dstCenter.toArray()
                    if (arr.isNotEmpty()) {
                        val target = arr[0]
                        val curWidth = m.width()
                        val curHeight = m.height()
                        val viewWidth = fragment.binding.glSurfaceView.width.toDouble()
                        val viewHeight = fragment.binding.glSurfaceView.height.toDouble()
                        // Map the frame point into the view, with the frame scaled to fill it and centered, as
                        // the preview is drawn (GlRenderer.fitAspect crops the overflow).
                        val fit = max(viewWidth / curWidth, viewHeight / curHeight)
                        // Example: a 1080x2400 view and a 1000x750 frame give fit = max(1.08, 3.2)
                        // = 3.2 and an x offset of (1080-3200)/2 = -1060. Frame x 500 therefore
                        // maps to -1060+1600 = 540, the view centre.
                        val mapped = PointF(
                            ((viewWidth - curWidth * fit) / 2.0 + target.x * fit).toFloat(),
                            ((viewHeight - curHeight * fit) / 2.0 + target.y * fit).toFloat()
                        )
                        // On the first lock the current position snaps to the target, so smoothing
                        // does not start from a stale point.
                        if (!fragment.locked) {
                            fragment.pointSmoother.currentX = mapped.x
                            fragment.pointSmoother.currentY = mapped.y
                            fragment.locked = true
                        }
                        // Every match, the first one included, moves the smoother toward the new
                        // point.
                        fragment.pointSmoother.smoothTo(mapped.x, mapped.y)
                        // View updates must run on the main thread, so the mapped point is handed
                        // over there.
                        fragment.requireActivity().runOnUiThread(DispatchRunnable(22, fragment, mapped))
                    }
                    srcCenter.release()
                    dstCenter.release()
                }
                // Released whether or not a homography was found.
                h.release()
                mask.release()
                srcMat.release()
                dstMat.release()
            }
        }
        // Reached after both the matched and the unmatched paths; the frame itself is closed in
        // finally.
        m.release()
        desc2.release()
        kps2.release()
    } finally {
        frame.close()
    }
}
