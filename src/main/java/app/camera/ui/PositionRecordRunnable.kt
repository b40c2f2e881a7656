package app.camera.ui

import android.widget.ImageView

class PositionRecordRunnable(private val indexInSeries: Int, private val fragment: CameraFragment, private val seriesId: Int, private val imageView: ImageView) : Runnable {
    /**
     * Only indexInSeries 0 records anything, and left is meaningful only after the view has been laid out.
     */
    override fun run() { if (indexInSeries == 0) fragment.seriesOffsets[seriesId] = imageView.left }
}
