/*
 * Sorts raw sensor degrees into quarter-turn buckets and sends the matching Surface rotation to
 * the camera service. It caches the bucket as the fragment's sensor orientation and
 * counter-rotates the zoom buttons and toolbar icons so they stay upright. Both when blocks use
 * the same 45/135/225/315 boundaries and must stay in step.
 */
package app.camera.ui

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

/**
 * 设备旋转监听 -> 同步 UI 旋转 + 更新相机目标旋转角度
 */
class DeviceOrientationListener(
    private val fragment: CameraFragment,
    viewContext: Context
) : OrientationEventListener(viewContext) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
        // Device rotation runs opposite to display rotation: 90 degrees maps to ROTATION_270 and
        // 270 maps to ROTATION_90.
        val refRotation = when {
            (orientation >= 45 && orientation < 135) -> Surface.ROTATION_270
            (orientation >= 135 && orientation < 225) -> Surface.ROTATION_180
            (orientation >= 225 && orientation < 315) -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        fragment.cameraService?.setTargetRotation(refRotation)
        val uiOrientation = when {
            (orientation >= 45 && orientation < 135) -> 90
            (orientation >= 135 && orientation < 225) -> 180
            (orientation >= 225 && orientation < 315) -> 270
            else -> 0
        }
        // 缓存传感器方向
        fragment.sensorOrientation = uiOrientation
        // Views turn back by the device angle, so 90 gives 270f; 0 gives 360f, which looks the
        // same as upright.
        val rotation = 360f - uiOrientation
        val binding = fragment.binding
        for (i in 0 until binding.rgZoomRatio.childCount) {
            binding.rgZoomRatio.getChildAt(i)?.rotation = rotation
        }
        listOf(
            binding.ivNineGrid,
            binding.ivRatio,
            binding.ivLensFacing,
            binding.ivFilter,
            binding.llAiScanToggle,
            binding.llAiScanCancel
        ).forEach {
            it.rotation = rotation
        }
    }
}
