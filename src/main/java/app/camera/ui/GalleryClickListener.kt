/*
 * Routes clicks on the gallery's header controls by kind: 0 switches the hosting MainActivity to
 * tab 0, 1 shows all images, and any other kind shows only the app's images.
 */
package app.camera.ui

import android.view.View
import com.obrilix.doka.activity.MainActivity
import model.MediaScope

class GalleryClickListener(
    private val kind: Int,
    private val fragment: GalleryFragment,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                (fragment.requireActivity() as MainActivity).selectTab(0)
            }
            1 -> {
                // selectedType is set first because loadImages is then called with it.
                fragment.selectedType = MediaScope.ALL
                fragment.updateTabs(view)
                fragment.loadImages(fragment.selectedType)
            }
            else -> {
                fragment.selectedType = MediaScope.APP_ONLY
                fragment.updateTabs(view)
                fragment.loadImages(fragment.selectedType)
            }
        }
    }
}
