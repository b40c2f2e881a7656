/*
 * Sends a PixelCopy result back to the UI thread: success posts FilterSnapshotRunnable with the
 * filled bitmap, any failure posts FilterScrollRunnable type 1, which applies filterIndex
 * directly.
 */
package app.camera.ui

import android.graphics.Bitmap
import android.view.PixelCopy

class PixelCopyListener(private val fragment: CameraFragment, private val bitmap: Bitmap, private val filterIndex: Int) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        if (copyResult == PixelCopy.SUCCESS) {
            fragment.requireActivity().runOnUiThread(FilterSnapshotRunnable(fragment, bitmap, filterIndex))
        } else {
            fragment.requireActivity().runOnUiThread(FilterScrollRunnable(fragment, filterIndex, 1))
        }
    }
}
