/*
 * Runs when the user taps Update. It first tries to open an installed app store that matches the
 * device and that the server marks as available. Otherwise it downloads the APK through
 * DownloadManager. The download uses the updater's shared ApkDownloader and registers its
 * completion receiver. A background thread reports progress back to the dialog on the main thread.
 */
package app.camera.session

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import app.camera.ui.BackgroundTaskLambda
import app.collections.MultiActionLambda
import app.common.isInstalled
import com.obrilix.doka.entity.update.VersionUpdateResp
import com.obrilix.doka.library.util.ToastUtil
import java.io.File
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

class UpdateDownloadTask(
    private val forceUpdate: Boolean,
    private val updater: AppUpdater,
    private val dialogRef: Ref.ObjectRef<UpdateDialog?>,
    private val context: Context,
    private val resp: VersionUpdateResp
) : () -> Unit {
    override fun invoke() {
        // A forced update keeps checking set, so no new check starts while its dialog is showing.
        if (!forceUpdate) updater.checking = false

        // Stops if the dialog reference is empty.
        dialogRef.element ?: return
        val storeStatus = resp.storeStatus
        // Without store status, the flow goes straight to the APK download.
        if (storeStatus != null) {
            // Lowercased so the substring checks also match names such as "HUAWEI" or "Redmi".
            val manufacturer = Build.MANUFACTURER.lowercase()
            val brand = Build.BRAND.lowercase()
            try {
                val inHuawei = manufacturer.contains("huawei") || brand.contains("huawei")
                val inHonor = manufacturer.contains("honor") || brand.contains("honor")
                val inXiaomi = manufacturer.contains("xiaomi") || brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")
                val inOppo = manufacturer.contains("oppo") || brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme")
                val inVivo = manufacturer.contains("vivo") || brand.contains("vivo") || brand.contains("iqoo")

                // An Honor device may also use the Huawei market when the server enables Huawei.
                // The last condition applies on any device.
                if ((inHuawei && storeStatus.huawei && context.isInstalled("com.huawei.appmarket")) ||
                    (inHonor && storeStatus.honor && (context.isInstalled("com.hihonor.appmarket") || (storeStatus.huawei && context.isInstalled("com.huawei.appmarket")))) ||
                    (inXiaomi && storeStatus.xiaomi && context.isInstalled("com.xiaomi.market")) ||
                    (inOppo && storeStatus.oppo && (context.isInstalled("com.heytap.market") || context.isInstalled("com.oppo.market"))) ||
                    (inVivo && storeStatus.vivo && context.isInstalled("com.bbk.appstore")) ||
                    (storeStatus.tencent && context.isInstalled("com.tencent.android.qqdownloader"))
                ) {
                    // The store's own listing updates the app; if no store opens it, the APK is
                    // downloaded below.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    // A forced update leaves its dialog open after sending the user to the store.
                    if (!forceUpdate) dialogRef.element?.dismiss()
                    return
                }
            } catch (e: Exception) {
                // A failure while checking stores falls through to the APK download.
                e.printStackTrace()
            }
        }

        val downloadUrl = resp.apkUrl
        // Covers both a null and an empty URL.
        if (downloadUrl.isNullOrEmpty()) {
            ToastUtil.show("获取更新地址失败"); return
        }
        // For example, versionName 2.0.1 gives doka_update_2.0.1.apk.
        val fileName = "doka_update_${resp.versionName}.apk"
        // Built on the application context so it can outlive the dialog's context.
        if (updater.downloader == null) {
            updater.downloader = ApkDownloader(context.applicationContext)
        }
        val downloader = updater.downloader ?: return
        // Returns without registering the receiver again while a download is running.
        if (downloader.downloading) return
        downloader.downloading = true
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // From Android 13, a receiver registered at runtime must state whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            downloader.context.registerReceiver(downloader.receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            downloader.context.registerReceiver(downloader.receiver, filter)
        }
        val request = DownloadManager.Request(Uri.parse(downloadUrl))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setTitle("应用更新下载中")
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
        // Removes an older file of the same name so DownloadManager writes to the exact name.
        if (file.exists()) file.delete()
        // The id is saved before any broadcast can arrive, so the receiver can match it.
        downloader.downloadId = downloader.downloadManager.enqueue(request)
        // Poll the download status until it finishes; the dialog's button shows the progress (main thread)
        val onProgress = MultiActionLambda(dialogRef.element, 9)
        val main = Handler(Looper.getMainLooper())
        // Polling runs on its own thread; each value is posted to the main looper before it
        // reaches the dialog.
        thread { BackgroundTaskLambda(1, downloader, { p: Int -> main.post { onProgress(p) } })() }
    }
}
