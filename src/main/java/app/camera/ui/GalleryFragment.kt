package app.camera.ui

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrilix.doka.R
import com.obrilix.doka.adapter.ImageGroupAdapter
import com.obrilix.doka.databinding.DialogPermissionExplanationBinding
import com.obrilix.doka.databinding.FragmentGalleryBinding
import com.obrilix.doka.library.util.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.MediaScope

/**
 * 图库 Fragment
 */
class GalleryFragment : Fragment() {
    /**
     * Nullable because the view is torn down before the fragment; cleared in onDestroyView, so
     * coroutine callbacks must use binding? rather than binding!!.
     */
    private var binding: FragmentGalleryBinding? = null
    private var galleryHelper: GalleryHelper? = null

    private var currentPage = 0
    private var currentScope: MediaScope = MediaScope.APP_ONLY  // 默认显示APP作用域
    private var selectedImages = ArrayList<Any>()
    private lateinit var intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest>

    private val imageAdapter: ImageGroupAdapter by lazy {
        ImageGroupAdapter(
            onSelectionChanged = { /* 相册模式无选择，使用长按查看 */ },
            getSelectedImages = { emptyList() },
            onLongClick = { item ->
                galleryHelper?.handlePreviewImage(item.uri) { }
            },
            checkOrder = { item ->
                -1
            }
        )
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created. A denial
     * does nothing; the next onResume checks again.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                loadImages(currentScope)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.adapter = imageAdapter

        binding!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 滚动到底部时加载下一页
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
                    currentPage++
                    loadImages(currentScope)
                }
            }
        })


        binding!!.allTab.setOnClickListener(Helper(1))
        binding!!.appTab.setOnClickListener(Helper(2))
        binding!!.toCameraButton.setOnClickListener(Helper(0))


        // Only RESULT_OK clears the cache and selection and reloads; a cancelled request leaves
        // the list unchanged.
        intentSenderLauncher =
            registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // 系统已更新 MediaStore，强制失效 ImageLoader 缓存
                    ImageLoader<Any>().evictAll()
                    // 用户同意删除，刷新列表
                    selectedImages.clear()
                    loadImages(currentScope)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Check permission first
        val context = requireContext()
        // API 33 and above use READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE. This
        // runs on every resume, so a grant made in system settings loads on return.
        val granted = if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        }
        if (granted) {
            // Load initial data
            loadImages(currentScope)
        } else {
            val activity = requireActivity()
            val requestPermission = {
                permissionLauncher.launch(
                    if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES"
                    else "android.permission.READ_EXTERNAL_STORAGE"
                )
            }
            // When the flag is set, the explanation dialog is skipped and the system prompt
            // appears directly.
            if (MMKVUtil.getBoolean("STORAGE_PERMISSION_EXPLAINED", false)) {
                requestPermission()
            } else {
                // 申请权限前先展示说明弹窗
                val dialogBinding = DialogPermissionExplanationBinding.inflate(activity.layoutInflater)
                dialogBinding.iconView.setImageResource(R.drawable.ic_gallery)
                dialogBinding.titleText.text = "存储权限说明"
                dialogBinding.messageText.text =
                    "为了您能浏览和查看相册中的照片，我们需要申请存储权限。\n\n该权限仅用于：\n• 浏览相册\n• 查看照片\n• 删除照片"
                // Not cancelable, so the confirm button is the only way out and always leads to
                // the permission request.
                val dialog: Dialog = AlertDialog.Builder(activity)
                    .setView(dialogBinding.root)
                    .setCancelable(false)
                    .create()
                dialog.show()
                // Window attributes are changed after show(). The background is made transparent
                // so the layout's own background shows, and the width is 300dp, e.g. 900 px at
                // density 3.0.
                val window = dialog.window
                window?.setBackgroundDrawable(ColorDrawable(0))
                val attributes = window?.attributes
                attributes?.width = (activity.resources.displayMetrics.density * 300).toInt()
                window?.attributes = attributes
                dialogBinding.confirmButton.setOnClickListener {
                    dialog.dismiss()
                    requestPermission()
                }
            }
        }
    }

    // Load images with scope filter
    private fun loadImages(scope: MediaScope) {
        // Runs on the main thread so adapter and view updates need no thread switch.
        lifecycleScope.launch(Dispatchers.Main) {
            val result = loadLatestMediaWithScope<Photo>(this@GalleryFragment, scope)
            val groupedPhotos = ImageLoader.groupPhotosWithDates(result.data)
            // 切换范围时按范围过滤已选中项
            imageAdapter.setSelectedImages(if (scope != MediaScope.ALL) selectedImages else emptyList())
            imageAdapter.updateData(groupedPhotos)
            // 检查数据是否为空
            val isEmpty = groupedPhotos.isEmpty()
            // The empty state and the list are mutually exclusive; exactly one is visible.
            binding?.apply {
                emptyStateScrollView.visibility = if(isEmpty) View.VISIBLE  else View.GONE
                recyclerView.visibility = if(isEmpty) View.GONE else View.VISIBLE
            }
        }
    }

    private fun updateSelectedTab(selectedView: View) {
        // 更新选中状态 - 只改变背景色
        binding!!.apply {
            allTab.isSelected = (selectedView == allTab)
            appTab.isSelected = (selectedView == appTab)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private inner class Helper(private val vType: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // 0 opens the camera without touching scope, 1 selects all photos, 2 selects app-only
            // photos, and any other value keeps the current scope.
            val targetScope = when(vType) {
                1 -> MediaScope.ALL      // 相册 Tab → 全部照片
                2 -> MediaScope.APP_ONLY // 专辑 Tab → 只显示APP作用域
                0->{
                    findNavController().navigate(
                        R.id.action_galleryFragment_to_composeCameraFragment
                    )
                    return
                }
                else -> currentScope
            }

            // 如果目标作用域不同，重新加载数据
            if (targetScope != currentScope) {
                currentScope = targetScope
                updateSelectedTab(if (targetScope == MediaScope.ALL) binding!!.allTab else binding!!.appTab)
                loadImages(currentScope)
            }
        }
    }
}
