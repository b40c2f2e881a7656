/*
 * Two unrelated factories chosen by kind: 0 requests the image-read permission for the running
 * Android version and returns Unit. Any other kind builds an ImageGroupAdapter whose image clicks
 * go to a MultiActionLambda over the fragment.
 */
package app.camera.ui

import android.Manifest
import android.os.Build
import com.obrilix.doka.adapter.ImageGroupAdapter
import app.collections.MultiActionLambda
import app.res.LayoutIds

class StoragePermissionRequester(
    private val kind: Int,
    private val fragment: GalleryFragment,
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                fragment.requireActivity()
                val launcher = fragment.permissionLauncher
                // READ_MEDIA_IMAGES is requested from Android 13 (TIRAMISU) onward; earlier
                // versions ask for READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    launcher.launch(Manifest.permission.READ_MEDIA_IMAGES)
                } else {
                    launcher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                Unit
            }
            else -> ImageGroupAdapter(
                LayoutIds.item_image_three_vertical,
                null,
            ).apply {
                onImageClick = MultiActionLambda(fragment, 8)
            }
        }
    }
}
