/*
 * Handles the two activity results a GalleryFragment waits on, chosen by kind. Kind 0 reads an
 * ActivityResult and reports whether it was RESULT_OK to the pending deleteCallback. Any other
 * kind reads a permission Boolean and either reloads images, or records the denial, hides the list
 * and offers a dialog that leads to settings.
 */
package app.camera.ui

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import app.camera.extension.SettingsClickListener

class PermissionResultCallback(
    private val kind: Int,
    private val fragment: GalleryFragment,
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                val activityResult = result as ActivityResult
                val isGranted = activityResult.resultCode == Activity.RESULT_OK
                fragment.deleteCallback?.invoke(isGranted)
                // The callback is cleared after use so that a later result cannot invoke it a
                // second time.
                fragment.deleteCallback = null
            }
            else -> {
                val isGranted = result as Boolean
                if (isGranted) {
                    fragment.loadImages(fragment.selectedType)
                } else {
                    fragment.permissionDenied = true
                    fragment.binding.emptyView.visibility = View.VISIBLE
                    fragment.binding.recyclerView.visibility = View.GONE
                    val activity = fragment.requireActivity()
                    AlertDialog.Builder(activity)
                        .setTitle("权限提示")
                        .setMessage("需要访问相册权限，请前往设置允许存储权限")
                        .setPositiveButton("去设置", SettingsClickListener(activity))
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
        }
    }
}
