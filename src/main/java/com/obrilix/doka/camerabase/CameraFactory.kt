/*
 * Chooses a camera backend type from the device manufacturer and builds the service through a
 * creator function registered at runtime. setCameraServiceCreator must run before
 * createCameraService; until then the factory returns null. The creator is held in shared object
 * state, so a later registration replaces it for all later calls.
 */
package com.obrilix.doka.camerabase

import android.content.Context
import android.os.Build

import com.obrilix.doka.library.util.LogUtil

/**
 * 相机工厂类
 * 根据设备制造商自动选择合适的相机实现
 */
object CameraFactory {
    private const val TAG = "CameraFactory"

    // 动态相机服务创建函数
    private var cameraServiceCreator: ((Context, CameraType) -> ICameraService)? = null

    /**
     * 设置动态相机服务创建函数
     */
    fun setCameraServiceCreator(creator: (Context, CameraType) -> ICameraService) {
        LogUtil.MLogger.d("setCameraServiceCreator: Setting creator")
        // Replaces any earlier creator; the field is not synchronized.
        cameraServiceCreator = creator
    }

    /**
     * 根据设备和配置创建合适的相机服务
     * @param context 应用上下文
     * @return ICameraService 实现
     */
    fun createCameraService(context: Context): ICameraService? {
        LogUtil.MLogger.d("createCameraService: cameraServiceCreator=$cameraServiceCreator")
        
        val cameraType = getCameraType()
        // Evaluates to null when no creator has been registered.
        val service = cameraServiceCreator?.invoke(context, cameraType)
        
        LogUtil.MLogger.d("createCameraService: type=$cameraType, service=$service")
        return service
    }

    /**
     * 获取当前设备的相机类型
     */
    fun getCameraType(): CameraType {
        val manufacturer = Build.MANUFACTURER.uppercase()
        val brand = Build.BRAND.uppercase()
        LogUtil.MLogger.d("getCameraType: manufacturer=$manufacturer, brand=$brand")

        // The first match wins, so the order matters; only the manufacturer is checked, and the
        // brand is just logged. For example, a manufacturer string containing "REDMI" maps to
        // XIAOMI, and any unmatched one falls back to CAMERA2.
        return when {
            manufacturer.contains("HUAWEI") -> CameraType.HUAWEI
            manufacturer.contains("XIAOMI") || manufacturer.contains("REDMI") -> CameraType.XIAOMI
            manufacturer.contains("HONOR") -> CameraType.HONOR
            manufacturer.contains("OPPO") -> CameraType.OPPO
            manufacturer.contains("VIVO") -> CameraType.VIVO
            else -> CameraType.CAMERA2
        }.also { LogUtil.MLogger.d("getCameraType: returning $it") }
    }
}
