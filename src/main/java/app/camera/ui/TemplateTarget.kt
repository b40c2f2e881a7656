/*
 * A Glide target that turns the loaded template image into matching data. On success it queues
 * DelayedCameraTask 4 on the UI thread, enables matching and the overlay, and rotates the bitmap
 * by sensorOrientation. It then converts the bitmap to grayscale and computes ORB keypoints and
 * descriptors with fragment.orb, replacing the previous template Mats and bitmap. On failure it
 * shows a toast and leaves capture mode.
 */
package app.camera.ui

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obrilix.doka.library.util.ToastUtil
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.MatOfKeyPoint
import org.opencv.imgproc.Imgproc

class TemplateTarget(private val fragment: CameraFragment) :
    CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {
        ToastUtil.show("识别场景失败 5 \n模板图片加载失败")
        fragment.exitCaptureMode()
    }

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        var bitmap = resource
        fragment.requireActivity().runOnUiThread(
            DelayedCameraTask(
                fragment,
                4
            )
        )
        // FrameAnalyzer starts match jobs only once templateMatching is true and templateGray is non-null.
        // templateGray is assigned further down.
        fragment.frameIndex++
        fragment.templateMatching = true
        fragment.binding.overlay.overlayEnabled = true

        // A nonzero orientation produces a new rotated bitmap, e.g. 90 turns 1000x800 into
        // 800x1000.
        if (fragment.sensorOrientation != 0) {
            val matrix = Matrix()
            matrix.postRotate(fragment.sensorOrientation.toFloat())
            bitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }

        val bmpMat = Mat()
        val mat = Mat()
        // bitmapToMat needs ARGB_8888 or RGB_565, so the copy fixes the format, and it is recycled
        // as soon as its pixels are in the Mat.
        val argb = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        Utils.bitmapToMat(argb, bmpMat)
        argb.recycle()
        // Gives a single-channel gray image for ORB detection.
        Imgproc.cvtColor(bmpMat, mat, Imgproc.COLOR_RGBA2GRAY)
        bmpMat.release()
        val kp = MatOfKeyPoint()
        val des = Mat()
        val noMask = Mat()
        // The empty Mat means no mask, so features are searched over the whole image.
        fragment.orb.detectAndCompute(mat, noMask, kp, des)
        noMask.release()
        // The old Mats hold native memory, so they are released before their references are
        // replaced.
        fragment.templateGray?.release()
        fragment.templateDescriptors?.release()
        fragment.templateKeyPoints?.release()
        fragment.templateGray = mat
        fragment.templateKeyPoints = kp
        fragment.templateDescriptors = des
        // The old bitmap is recycled and the current one is kept as templateBitmap, unless it is the
        // loader's own bitmap (no turn), which the loader owns and may reuse.
        fragment.templateBitmap?.recycle()
        fragment.templateBitmap = bitmap.takeIf { it !== resource }
        // The overlay center is the GL surface's middle in pixels, e.g. a 1080x1920 surface gives
        // (540, 960).
        fragment.binding.overlay.previewCenter =
            PointF(
                fragment.binding.glSurfaceView.width / 2f,
                fragment.binding.glSurfaceView.height / 2f
            )
    }
}
