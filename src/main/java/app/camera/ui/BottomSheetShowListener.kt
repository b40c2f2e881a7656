/*
 * When the dialog is shown, makes its bottom sheet fill the parent's height, gives it a black
 * background and opens it fully expanded.
 */
package app.camera.ui

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetShowListener(private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        // Returns without changes if there is no design_bottom_sheet view or it is not a
        // FrameLayout.
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout ?: return
        bottomSheet.layoutParams = bottomSheet.layoutParams.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        bottomSheet.setBackgroundColor(Color.BLACK)
        BottomSheetBehavior.from(bottomSheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, hiding the sheet after it is expanded skips the collapsed
            // state.
            skipCollapsed = true
            isFitToContents = true
            peekHeight = 10000
        }
    }
}
