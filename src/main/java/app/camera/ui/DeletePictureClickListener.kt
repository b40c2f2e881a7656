/*
 * Handles taps on the gallery's delete action by passing its captured list, page-index holder and
 * views to deleteCurrentImage. The IntRef is shared, so the deletion reads the page index held at
 * the moment it runs, not a value fixed when the listener was built.
 */
package app.camera.ui

import android.net.Uri
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.obrilix.doka.adapter.LookPictureAdapter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class DeletePictureClickListener(
    private val fragment: GalleryFragment,
    private val pictures: ArrayList<Uri>,
    private val pageRef: Ref.IntRef,
    private val adapter: LookPictureAdapter,
    private val popup: PopupWindow,
    private val viewPager: ViewPager2,
    private val countText: TextView,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Ignore clicks once the fragment is detached or its state is saved, because the deletion
        // uses the fragment and its views.
        if (!fragment.isAdded || fragment.isDetached || fragment.isStateSaved) return
        // The deletion runs in a coroutine tied to the fragment's lifecycle.
        fragment.lifecycleScope.launch {
            // The launched coroutine's own scope is passed on, so deleteCurrentImage returns early
            // if that job is no longer active.
            deleteCurrentImage(
                this,
                fragment,
                pictures,
                pageRef,
                adapter,
                popup,
                viewPager,
                countText,
            )
        }
    }
}
