package app.camera.ui

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrilix.doka.R
import com.obrilix.doka.adapter.ImageGroupAdapter
import com.obrilix.doka.databinding.DialogPermissionExplanationBinding
import com.obrilix.doka.databinding.FragmentGalleryBinding
import com.obrilix.doka.entity.GalleryImageItem
import com.obrilix.doka.library.util.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.MediaScope

/**
 * 图库 Fragment
 */
class GalleryFragment : Fragment() {
    /**
     * Set in onCreateView; the view is created once, as the tabs are only hidden and shown.
     */
    lateinit var binding: FragmentGalleryBinding

    var selectedType: MediaScope = MediaScope.APP_ONLY  // 默认显示APP作用域
    // The flat list of loaded photos, newest first; the viewer pages through it.
    var items: List<GalleryImageItem> = emptyList()
    var currentIndex = 0
    lateinit var deleteLauncher: ActivityResultLauncher<IntentSenderRequest>
    // Set by a delete that waits for the system's confirmation; deleteLauncher's result calls it.
    var deleteCallback: ((Boolean) -> Unit)? = null
    // Set by a denial, so the resume that follows the system prompt does not ask again.
    var permissionDenied = false

    // A tap on a photo opens the viewer (MultiActionLambda kind 8).
    val imageAdapter: ImageGroupAdapter by lazy {
        StoragePermissionRequester(1, this).invoke() as ImageGroupAdapter
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created. A denial
     * shows the empty state and offers the system settings; later resumes load once the grant is
     * made there, and do not ask again.
     */
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultCallback(1, this)::onActivityResult)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = imageAdapter

        binding.recyclerView.addOnScrollListener(GalleryScrollListener(layoutManager, this))


        binding.allTab.setOnClickListener(GalleryClickListener(1, this))
        binding.appTab.setOnClickListener(GalleryClickListener(2, this))
        binding.btnToCamera.setOnClickListener(GalleryClickListener(0, this))


        // The system's delete confirmation reports back here; RESULT_OK counts as deleted. The
        // list itself reloads in onResume when the confirmation closes.
        deleteLauncher =
            registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult(), PermissionResultCallback(0, this)::onActivityResult)
    }

    override fun onResume() {
        super.onResume()
        // Check permission first
        val context = requireContext()
        // API 33 and above use READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE. This
        // runs on every resume, so a grant made in system settings loads on return.
        val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        }
        if (granted) {
            // Load initial data
            loadImages(selectedType)
        } else if (!permissionDenied) {
            val activity = requireActivity()
            val requestPermission = StoragePermissionRequester(0, this)
            // When the flag is set, the explanation dialog is skipped and the system prompt
            // appears directly.
            if (MMKVUtil.getBoolean("STORAGE_PERMISSION_EXPLAINED", false)) {
                requestPermission()
            } else {
                // 申请权限前先展示说明弹窗
                val dialogBinding = DialogPermissionExplanationBinding.inflate(activity.layoutInflater)
                dialogBinding.ivIcon.setImageResource(R.drawable.ic_gallery)
                dialogBinding.tvTitle.text = "存储权限说明"
                dialogBinding.tvContent.text =
                    "为了您能浏览和查看相册中的照片，我们需要申请存储权限。\n\n该权限仅用于：\n• 浏览相册\n• 查看照片\n• 删除照片"
                // Not cancelable, so the confirm button is the only way out and always leads to
                // the permission request.
                val dialog: Dialog = AlertDialog.Builder(activity)
                    .setView(dialogBinding.root)
                    .setCancelable(false)
                    .create()
                dialog.show()
                // Shown once: later resumes go straight to the system prompt.
                MMKVUtil.putBoolean("STORAGE_PERMISSION_EXPLAINED", true)
                // Window attributes are changed after show(). The background is made transparent
                // so the layout's own background shows, and the width is 300dp, e.g. 900 px at
                // density 3.0.
                val window = dialog.window
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val attributes = window?.attributes
                attributes?.width = (activity.resources.displayMetrics.density * 300).toInt()
                window?.attributes = attributes
                dialogBinding.btnConfirm.setOnClickListener {
                    dialog.dismiss()
                    requestPermission()
                }
            }
        }
    }

    // Load images with scope filter
    fun loadImages(scope: MediaScope) {
        // Runs on the main thread so adapter and view updates need no thread switch.
        lifecycleScope.launch(Dispatchers.Main) {
            // Groups the photos into rows and shows either the list or the empty state.
            loadMediaImages(scope)
        }
    }

    fun updateTabs(selectedView: View) {
        // 更新选中状态 - 只改变背景色
        binding.apply {
            allTab.isSelected = (selectedView == allTab)
            appTab.isSelected = (selectedView == appTab)
        }
    }
}
