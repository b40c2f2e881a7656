/*
 * Clears the updater's checking flag when the update dialog closes.
 */
package app.camera.session

import android.content.DialogInterface

internal class UpdateDismissListener(private val owner: AppUpdater) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        owner.checking = false
    }
}
