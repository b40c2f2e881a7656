/*
 * Starts the system app-details screen for the activity's own package whenever the dialog button
 * is pressed; which button was pressed is ignored.
 */
package app.camera.extension

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Dialog button that opens this app's page in the system settings, where the user can grant a
 * denied permission.
 */
class SettingsClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A package-scheme URI with the app's package name tells the details screen which app to
        // show.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}
