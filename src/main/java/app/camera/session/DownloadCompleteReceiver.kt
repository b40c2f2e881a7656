/*
 * Waits for the DownloadManager completion broadcast of this downloader's APK and opens the system
 * installer on it. A file URI is wrapped through the app's FileProvider so the installer can read
 * it. Other URIs are passed as they are.
 */
package app.camera.session

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.obrilix.doka.library.util.ToastUtil
import java.io.File

/**
 * Registered by UpdateDownloadTask when a download starts.
 */
class DownloadCompleteReceiver(private val downloader: ApkDownloader) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
            // -1 is also the downloader's "nothing enqueued" value.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val downloadId = downloader.downloadId
            // Broadcasts for other downloads are ignored, and the receiver stays registered for
            // them.
            if (id == downloadId) {
                // Cleared before the install attempt, so a later tap can start a new download even
                // if installing fails.
                downloader.downloading = false
                val uri = downloader.downloadManager.getUriForDownloadedFile(downloadId)
                if (uri != null) {
                    try {
                        val installIntent = Intent(Intent.ACTION_VIEW)
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        val realUri = if ("file".equals(uri.scheme, ignoreCase = true)) {
                            val filePath = ApkDownloader.getFilePathFromUri(context, uri) ?: uri.path ?: ""
                            val file = File(filePath)
                            if (file.exists()) {
                                FileProvider.getUriForFile(
                                    context,
                                    "${context.packageName}.fileprovider",
                                    file
                                )
                            } else uri
                        } else {
                            uri
                        }

                        installIntent.setDataAndType(realUri, "application/vnd.android.package-archive")
                        // Only warns; the intent is still started, and the system then asks for
                        // the install permission.
                        if (!context.packageManager.canRequestPackageInstalls()) {
                             ToastUtil.show("请在接下来的设置中允许安装应用")
                        }
                        context.startActivity(installIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.show("调起安装失败，请手动到下载目录进行安装")
                    }
                }
                // Unregistered only after its own download finishes, so each download's
                // registration is undone once.
                context.unregisterReceiver(this)
            }
        }
    }
}
