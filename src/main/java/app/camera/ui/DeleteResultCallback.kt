/*
 * Applies the outcome of deleting one image to the full-screen viewer. On success it removes the
 * entry at the shared page index from the list backing the pager and notifies the adapter. It then
 * either closes the popup and shows the fragment's empty state, or moves the pager to a valid
 * page, and rewrites the counter. The page index is a Ref.IntRef that the page-change callback
 * also writes, so it names the page currently shown. Nothing runs once the fragment is detached.
 */
package app.camera.ui

import android.net.Uri
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.obrilix.doka.adapter.LookPictureAdapter
import com.obrilix.doka.library.util.LogUtil
import kotlin.jvm.internal.Ref
import java.util.ArrayList

/**
 * 删除操作结果回调类
 * 用于处理图片删除后的UI更新和状态同步
 *
 * @param uri 要删除的图片URI
 * @param uris 当前显示的图片URI列表(会被修改)
 * @param pageIndexRef 当前页码索引的引用(传引用)
 * @param adapter ViewPager2的适配器(用于更新显示)
 */
class DeleteResultCallback(
    private val fragment: GalleryFragment,
    private val uri: Uri,
    private val uris: ArrayList<Uri>,
    private val pageIndexRef: Ref.IntRef,
    private val adapter: LookPictureAdapter,
    private val popup: PopupWindow,
    private val pager: ViewPager2,
    private val counterView: TextView,
) : (Boolean) -> Unit {
    /**
     * 删除结果回调处理
     *
     * @param success 删除是否成功
     */
    override fun invoke(success: Boolean) {
        // 检查Fragment是否仍然附加到Activity，避免在销毁后操作UI
        if (fragment.isAdded && !fragment.isDetached) {
        	if (success) {
                LogUtil.MLogger.d("✅ 删除成功：$uri")

        	    // 从原始列表移除，保持数据一致性
                val currentPage = pageIndexRef.element
        	    // The entry is removed by position, not by matching uri, so the index must still
        	    // name the deleted page.
        	    uris.removeAt(currentPage)

                // 通知适配器更新显示
        	    adapter.notifyItemRemoved(pageIndexRef.element)

                if (uris.isEmpty()) {
                    popup.dismiss() // 关闭查看器
                    fragment.binding.emptyView.visibility = View.VISIBLE // 显示空状态
                    fragment.binding.recyclerView.visibility = View.GONE
                } else {
                    // Example: deleting page 2 of 3 leaves two items, so index 2 falls back to 1,
                    // while deleting page 0 of 3 keeps index 0, now showing the former page 1.
                    if (pageIndexRef.element >= uris.size) {
                        // 当前页码超出范围，回退到最后一页
                        pageIndexRef.element = uris.lastIndex
                        pager.setCurrentItem(uris.lastIndex, false)
                    } else {
                        // 刷新当前页视图
                        pager.setCurrentItem(pageIndexRef.element, false)
                    }
                }

        		// 更新页码显示
        	    counterView.text = if (uris.isNotEmpty()) "${pager.currentItem + 1}/${uris.size}" else "0/0"
        	} else {
        		LogUtil.MLogger.d("❌ 删除失败或用户拒绝：$uri")
        	}
        }
    }
}
