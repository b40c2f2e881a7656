/*
 * The cover is a new FrameLayout holding a FIT_XY ImageView, so the still frame stretches to
 * whatever size the layer is given.
 */
package app.camera.ui

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Runs on the UI thread once PixelCopy has copied the unfiltered preview into snapshot: the
 * snapshot covers the preview while the recommended filter is applied underneath, the glow border
 * shows, and the snapshot fades out; SnapshotFadeListener then removes it and fades the glow.
 */
class FilterSnapshotRunnable(
    private val fragment: CameraFragment,
    private val snapshot: Bitmap,
    private val filterIndex: Int
) : Runnable {
    override fun run() {
        val binding = fragment.binding
        val preview = binding.glSurfaceView
        // The layer goes into the preview's own parent, because the preview's left and top are in
        // that parent's coordinates and are reused to place it.
        val container = preview.parent as ViewGroup
        val layer = FrameLayout(fragment.requireContext())
        val image = ImageView(fragment.requireContext())
        image.scaleType = ImageView.ScaleType.FIT_XY
        image.setImageBitmap(snapshot)
        layer.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Placed over the preview at its current position and size.
        layer.translationX = preview.left.toFloat()
        layer.translationY = preview.top.toFloat()
        // addView appends the layer after the preview among the children, so it draws on top of
        // the preview.
        container.addView(layer, ViewGroup.LayoutParams(preview.width, preview.height))
        // The filter switches while the still frame hides the live preview, so the change only
        // becomes visible as the cover fades.
        fragment.applyFilter(filterIndex)
        binding.previewGlowBorder.alpha = 1f
        // Alpha is set to 1 first, so the border appears fully opaque even if an earlier fade left
        // it lower.
        binding.previewGlowBorder.visibility = View.VISIBLE
        layer.animate().alpha(0f).setDuration(600L)
            .setListener(SnapshotFadeListener(container, layer, snapshot, fragment)).start()
    }
}
