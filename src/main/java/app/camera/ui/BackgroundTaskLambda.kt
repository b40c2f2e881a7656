/*
 * Runs one of three jobs picked by switchId, casting first and second to the types that job needs.
 * Job 0 shows or hides an AI description on the camera fragment's binding. Job 1 polls
 * DownloadManager for a download's progress and reports it through a callback. Any other id clears
 * an updater's checking flag and stores the offered version name in MMKV under no_alert_version. A
 * ClassCastException is thrown if the arguments do not match the id.
 */
package app.camera.ui

import android.app.DownloadManager
import android.view.View
import app.camera.session.ApkDownloader
import app.camera.session.AppUpdater
import com.tencent.mmkv.MMKV
import com.obrilix.doka.entity.update.VersionUpdateResp

class BackgroundTaskLambda(
    private val switchId: Int,
    private val first: Any?,
    private val second: Any?
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke() {
        when (switchId) {
            0 -> {
                val desc = first as String?
                val frag = second as CameraFragment
                with(frag.binding) {
                    // Null or empty text hides both the tip and the scan HUD, and returns before
                    // any delayed task is posted.
                    if (desc.isNullOrEmpty()) {
                        tvAiFilterTip.visibility = View.GONE
                        tvAiScanHud.visibility = View.GONE
                        return@with
                    }
                    tvAiFilterTip.text = desc
                    tvAiFilterTip.visibility = View.VISIBLE
                    tvAiFilterTip.setOnClickListener(null)
                    // Posts DelayedCameraTask with id 5 on the fragment's main handler, three
                    // seconds after the tip is shown.
                    frag.mainHandler.postDelayed(DelayedCameraTask(frag, 5), 3000L)
                }
            }
            1 -> {
                val downloader = first as ApkDownloader
                val onProgress = second as (Int) -> Unit
                // Polls every 500 ms until the download stops or reaches 100%.
                var progress = 0
                while (downloader.downloading && progress < 100) {
                    // Progress is reset to -1 on each pass, so a missing row, a missing column or
                    // an unknown size reports nothing, and the loop keeps polling while
                    // downloading stays true.
                    progress = -1
                    val query = DownloadManager.Query().setFilterById(downloader.downloadId)
                    downloader.downloadManager.query(query).use { cursor ->
                        if (cursor?.moveToFirst() == true) {
                            val downloaded = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                            val total = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                            val status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                            if (downloaded != -1 && total != -1 && status != -1) {
                                progress = when (cursor.getInt(status)) {
                                    DownloadManager.STATUS_SUCCESSFUL -> 100
                                    else -> run {
                                        val done = cursor.getInt(downloaded)
                                        val size = cursor.getInt(total)
                                        // Long arithmetic keeps done * 100 from overflowing Int;
                                        // for example, 5,000,000 of 20,000,000 bytes gives 25.
                                        if (size > 0) (done * 100L / size).toInt() else -1
                                    }
                                }
                            }
                        }
                    }
                    if (progress >= 0) onProgress(progress)
                    Thread.sleep(500L)
                }
            }
            else -> {
                val upd = first as AppUpdater
                val info = second as VersionUpdateResp
                upd.checking = false
                // A null defaultMMKV skips the write, but checking is still cleared.
                MMKV.defaultMMKV()?.putString("no_alert_version", info.versionName)
            }
        }
    }
}
