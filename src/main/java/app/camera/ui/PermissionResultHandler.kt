/*
 * Receives permission results. For type 1, once all requested permissions are granted, it opens
 * the camera, then either fetches a location or starts the location permission request. It shows
 * an explanation dialog first unless a stored flag says one was already shown. A type 1 denial
 * finishes the activity, and other types only refresh the location on a full grant. The class also
 * holds two fragment callbacks: one stops the scan animation and leaves capture mode when scene
 * recognition fails, and one posts level gauge updates.
 */
package app.camera.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.location.LocationHelper
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import app.res.DrawableResources
import com.obrilix.doka.databinding.DialogPermissionExplanationBinding
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil

/**
 * 权限请求回调（来自 XXPermissions）
 */
class PermissionResultHandler(
    val owner: CameraFragment,
    private val type: Int
) : OnPermissionCallback {
    fun onRecognitionFailed(msg: String) {
        // UI work is skipped unless the fragment is attached to an activity.
        if (owner.isAdded && owner.activity != null) {
            val b = owner.binding
            if (b.scanAnimationView.isAnimating) {
                b.scanAnimationView.cancelAnimation()
                b.scanAnimationView.visibility = View.GONE
            }
            ToastUtil.show("识别场景失败 1 \n请检查网络环境")
            owner.exitCaptureMode()
        }
    }

    fun onAngleChanged(angle: Float) {
        val b = owner._binding ?: return
        // A hidden gauge gets no animation steps; each visible update posts one LevelGaugeUpdater
        // to the gauge's message queue.
        if (b.cameraLevelGaugeView.visibility != View.VISIBLE) return
        b.cameraLevelGaugeView.post(LevelGaugeUpdater(owner, angle))
    }

    override fun onDenied(permissions: List<String>, never: Boolean) {
        when (type) {
            1 -> owner.requireActivity().finish()
            else -> {}
        }
    }

    override fun onGranted(permissions: List<String>, all: Boolean) {
        when (type) {
            1 -> {
                if (all) {
                    owner.openCamera()
                    // Settings are marked for reload after the camera has been asked to open.
                    owner.settingsReloadPending = true

                    if (XXPermissions.isGranted(owner.requireContext(), "android.permission.ACCESS_FINE_LOCATION")) {
                        LocationHelper.getInstance(owner.requireContext()).getLocation()
                    } else {
                        val activity = owner.requireActivity()
                        val requestLocation = FragmentAction(owner, 2)
                        // 已说明过定位权限则直接继续，否则先弹出权限说明对话框
                        if (MMKVUtil.getBoolean("LOCATION_PERMISSION_EXPLAINED", false)) {
                            requestLocation.invoke()
                        } else {
                            val dialogBinding = DialogPermissionExplanationBinding.inflate(activity.layoutInflater)
                            dialogBinding.ivIcon.setImageResource(DrawableResources.ic_location)
                            dialogBinding.tvTitle.text = "位置权限说明"
                            dialogBinding.tvContent.text = "为了记录照片拍摄位置信息和提供水平仪功能，我们需要申请位置权限。\n\n该权限仅用于：\n• 记录照片的拍摄地点\n• 水平仪辅助构图"
                            val dialog = AlertDialog.Builder(activity).setView(dialogBinding.root)
                                .setCancelable(false).create()
                            dialog.show()
                            // Window changes follow show(). The transparent background leaves the
                            // inflated layout's own drawing visible, and the width is 300dp in
                            // pixels, e.g. 900 px at density 3.
                            val window = dialog.window
                            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            val attributes = window?.attributes
                            attributes?.width = (activity.resources.displayMetrics.density * 300).toInt()
                            window?.attributes = attributes
                            // The confirm listener gets both the dialog and the pending location
                            // request action.
                            dialogBinding.btnConfirm.setOnClickListener(LocationConfirmListener(dialog, requestLocation))
                        }
                    }
                }
            }
            else -> {
                if (all) {
                    // 请求一次最新定位
                    LocationHelper.getInstance(owner.requireContext()).getLocation()
                }
            }
        }    }
}
