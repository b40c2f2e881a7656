/*
 * Holds the DownloadManager, the id of the running APK download and a busy flag for one update
 * download. UpdateDownloadTask sets these fields and registers the receiver.
 * DownloadCompleteReceiver reads them to find the finished file. The companion resolves a content
 * URI to a file path.
 */
package app.camera.session

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

class ApkDownloader(val context: Context) {
    val downloadManager: DownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * -1 means nothing has been enqueued; UpdateDownloadTask replaces it with the id from enqueue.
     */
    var downloadId: Long = -1
    /**
     * Set by UpdateDownloadTask before enqueueing and cleared by the receiver, so a second tap
     * cannot start another download.
     */
    var downloading = false

    /**
     * Made once per downloader, so register and unregister calls always act on the same receiver.
     */
    val receiver = DownloadCompleteReceiver(this)

    companion object {
        @Suppress("DEPRECATION")
        fun getFilePathFromUri(context: Context, uri: Uri): String? {
            var cursor: Cursor? = null
            try {
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                cursor = context.contentResolver.query(uri, projection, null, null, null)
                val columnIndex = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                // moveToFirst is false on an empty result, so the first row is read only when one
                // exists.
                if (cursor != null && cursor.moveToFirst() && columnIndex != null) {
                    val path = cursor.getString(columnIndex)
                    cursor.close()
                    return path
                }
                cursor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                cursor?.close()
            }
            // Reached on every path except a successful row read; uri.path may be null.
            return uri.path
        }
    }
}
