/*
 * Checks the server for a newer app version and keeps the state one update flow needs. The state
 * is the checking flag, the reused ApkDownloader and an optional progress dialog. checkForUpdate
 * reads the package's version and channel and sends a CheckUpdateReq. The answer goes to an
 * UpdateCheck handler that holds this updater. The single shared instance comes from
 * UpdateManagerFactory.
 */
package app.camera.session

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import com.obrilix.doka.http.ApiCallbackHandler
import android.widget.ProgressBar
import app.camera.config.ApiServiceInitializer
import com.obrilix.doka.entity.update.CheckUpdateReq

class AppUpdater {
    var checking = false
    var downloader: ApkDownloader? = null
    var progressDialog: AlertDialog? = null

    /**
     * showProgress adds a blocking spinner dialog; the answer handler receives the same flag.
     */
    fun checkForUpdate(context: Context, showProgress: Boolean) {
        // Returns early while a flow is active; UpdateDismissListener and UpdateDownloadTask clear
        // the flag.
        if (checking) {
            return
        }

        if (showProgress) {
            // The dialog is made once and reused. It is bound to the context of the first call
            // that shows progress.
            if (progressDialog == null) {
                val progressBar = ProgressBar(context).apply { setPadding(50, 50, 50, 50) }
                progressDialog = AlertDialog.Builder(context).setView(progressBar).setCancelable(false).create()
                progressDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
            progressDialog?.show()
        }

        val pm = context.packageManager
        val pkg = pm.getPackageInfo(context.packageName, 0)
        // longVersionCode includes the major version in its upper 32 bits, so toInt keeps only the
        // lower versionCode.
        val versionCode = pkg.longVersionCode.toInt()
        val versionName = pkg.versionName ?: "1.0.0"
        // Falls back to "official" when the meta-data entry is missing or the lookup throws.
        val channelName = try {
            pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("UMENG_CHANNEL") ?: "official"
        } catch (e: Exception) {
            "official"
        }

        val req = CheckUpdateReq("android", versionCode, versionName, channelName)

        // The answer (or the failure) goes to DispatchRunnable kind 23 (ApiCallbackHandler kind 6).
        ApiServiceInitializer.ApiService.checkUpdate(req).enqueue(ApiCallbackHandler(UpdateCheck(this, context, showProgress), 6))
    }

    companion object {
        /**
         * Made lazily and thread-safely through UpdateManagerFactory.
         */
        val instance: AppUpdater by lazy(LazyThreadSafetyMode.SYNCHRONIZED, UpdateManagerFactory.factory)
    }
}
