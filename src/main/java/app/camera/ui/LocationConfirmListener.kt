/*
 * The flag is stored before the dialog closes and onConfirm runs, so it stays set even if the
 * continuation throws.
 */
package app.camera.ui

import androidx.appcompat.app.AlertDialog
import android.view.View
import com.obrilix.doka.library.util.MMKVUtil

/**
 * Confirm button of the location explanation dialog: remembers that the explanation was shown,
 * closes the dialog and goes on with the permission request.
 */
internal class LocationConfirmListener(
    private val dialog: AlertDialog,
    private val onConfirm: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        MMKVUtil.putBoolean("LOCATION_PERMISSION_EXPLAINED", true)
        dialog.dismiss()
        onConfirm()
    }
}
