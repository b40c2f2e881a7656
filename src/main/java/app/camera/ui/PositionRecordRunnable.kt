package app.camera.ui

import android.widget.ImageView

class PositionRecordRunnable(private val type: Int, private val fragment: CameraFragment, private val filterId: Int, private val imageView: ImageView) : Runnable {
    /**
     * Only type 0 records anything, and left is meaningful only after the view has been laid out.
     */
    override fun run() { if (type == 0) fragment.attributeMap[filterId] = imageView.left }
}
