/*
 * Deletes the photo at the pager's current index and reports the outcome through a
 * DeleteResultCallback built from the gallery's views. It returns silently when the coroutine's
 * job is inactive or the fragment can't be used. The path then depends on API level. API 30 and up
 * always asks the user through the fragment's deleteLauncher. API 29 deletes directly and falls
 * back to the launcher when the system raises a recoverable security error. Older versions delete
 * the backing file and request a media scan. The callback is parked in fragment.deleteCallback so
 * that launcher results can reach it.
 */
package app.camera.ui

import android.app.RecoverableSecurityException
import android.os.Build
import android.provider.MediaStore
import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.IntentSenderRequest
import androidx.viewpager2.widget.ViewPager2
import com.obrilix.doka.adapter.LookPictureAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.ArrayList

/**
 * 删除当前查看的图片，并通过回调更新界面
 */
fun deleteCurrentImage(
    scope: CoroutineScope,
    fragment: GalleryFragment,
    uris: ArrayList<Uri>,
    pageIndexRef: Ref.IntRef,
    adapter: LookPictureAdapter,
    popup: PopupWindow,
    pager: ViewPager2,
    counterView: TextView
) {
    // 检查协程和Fragment状态是否有效
    if (!(scope.coroutineContext[Job]?.isActive ?: true)) return

    // 检查 Fragment 是否已添加且状态未保存
    if (!fragment.isAdded || fragment.isStateSaved) return

    // pageIndexRef.element must be a valid index into uris, or this throws.
    val uri = uris[pageIndexRef.element]

    // 创建删除结果回调
    val deleteCallback = DeleteResultCallback(
        fragment, uri, uris, pageIndexRef, adapter, popup, pager, counterView
    )

    // Fragment 不可用时直接回调失败
    if (!fragment.isAdded || fragment.isDetached || fragment.isStateSaved) {
        // Failure goes through the callback too, which does nothing when the fragment is detached.
        deleteCallback.invoke(false)
        // This return comes before fragment.deleteCallback is assigned, so no callback is left
        // behind for the launcher.
        return
    }

    // Every branch below uses this context's content resolver, and the fragment checks above mean
    // requireContext has a context to return.
    val ctx = fragment.requireContext()

    // 保存回调引用，供 deleteLauncher 使用
    fragment.deleteCallback = deleteCallback

    // The callback is stored before branching because the launcher paths report back later through
    // fragment.deleteCallback. The direct paths clear it after invoking it.
    when {
        // Android 11+ (API 30+)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            // On API 30+ the delete needs user confirmation, and the result arrives through
            // deleteLauncher.
            val pendingIntent = MediaStore.createDeleteRequest(
                ctx.contentResolver,
                listOf(uri)
            )
            fragment.deleteLauncher.launch(
                IntentSenderRequest.Builder(pendingIntent.intentSender).build()
            )
        }

        // Android 10+ (API 29+)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            // Only RecoverableSecurityException is caught here, so any other exception from delete
            // leaves this function without the callback being invoked.
            try {
                // delete returns the number of rows removed, so 0 counts as failure.
                val deletedRows = ctx.contentResolver.delete(uri, null, null)
                deleteCallback.invoke(deletedRows > 0)
                // This is cleared only on the direct path. When the exception is thrown it stays
                // set for the launcher result.
                fragment.deleteCallback = null
            } catch (e: RecoverableSecurityException) {
                // 直接使用系统给出的删除确认请求
                val intentSender = e.userAction.actionIntent.intentSender
                // This path and the API 30 path use the same deleteLauncher, so one result handler
                // serves both.
                fragment.deleteLauncher.launch(
                    IntentSenderRequest.Builder(intentSender).build()
                )
            }
        }

        // Android 9 及以下
        else -> {
            // 解析文件路径
            val filePath = when (uri.scheme) {
                "file" -> uri.path
                "content" -> ctx.contentResolver.query(
                    uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null
                )?.use {
                    // getColumnIndexOrThrow throws if the DATA column is absent, and an empty
                    // cursor yields a null path.
                    val idx = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                    if (it.moveToFirst()) it.getString(idx) else null
                }
                else -> null
            }

            // A null path comes from another scheme, a null cursor or an empty one. It is reported
            // as failure without touching the file system.
            if (filePath != null) {
                val deleted = File(filePath).run {
                    // A missing file counts as failure without delete() being attempted.
                    exists() && delete()
                }
                if (deleted) {
                    // The scan lets the media store update its entry for the removed path.
                    MediaScannerConnection.scanFile(ctx, arrayOf(filePath), null, null)
                }
                // scanFile only starts an asynchronous scan, so the callback runs before the media
                // store has necessarily caught up.
                deleteCallback.invoke(deleted)
            } else {
                deleteCallback.invoke(false)
            }
            // No launcher result follows on this path, so the stored callback is dropped.
            fragment.deleteCallback = null
        }
    }
}
