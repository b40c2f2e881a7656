/*
 * Defines the operations a camera backend offers: opening and closing, preview surface, aspect
 * ratio, capture, zoom, focus, exposure, flash and per-frame analysis. Capture results and frames
 * are delivered through callbacks rather than return values. Members with bodies give defaults,
 * such as a no-op, 0 or true, so a backend overrides only what it supports. A backend that leaves
 * setOnCameraOpenedListener at its default never reports opening.
 */
package com.obrilix.doka.camerabase

import android.graphics.SurfaceTexture
import android.media.Image

import com.obrilix.doka.camerabase.consts.RatioType

/**
 * 相机服务抽象接口
 * 定义相机的基本操作和属性
 */
interface ICameraService {


    /**
     * 初始化相机
     * 完成必要的准备工作
     */
    fun initialize()

    /**
     * 打开指定的相机
     * @param cameraId 相机ID
     */
    fun openCamera(cameraId: Int)

    /**
     * 关闭相机
     */
    fun closeCamera()
    
    /**
     * 设置预览界面纹理
     */
    fun setPreviewSurface(surfaceTexture: SurfaceTexture)
    
    /**
     * 设置画幅比例
     */
    fun setAspectRatio(aspectRatioType: RatioType)
    
    /**
     * 设置目标旋转角度
     */
    fun setTargetRotation(rotation: Int) {}

    /**
     * 是否支持相机操作
     */
    fun  isAvailable(): Boolean

    /**
     * Defaults to true even though setAnalysisEnabled defaults to doing nothing.
     */
    fun supportsFrameAnalysis(): Boolean = true

    fun setAnalysisEnabled(enabled: Boolean) {}


    /**
     * The result arrives through the callback. It is null when the capture fails, and jpegBytes may
     * be null, so callers must handle a capture with no data.
     */
    fun takePicture(callback: (PhotoCaptureResult?) -> Unit)


    /**
     * Because jpegBytes is a ByteArray, the generated equals and hashCode compare the array by
     * reference, not by content.
     */
    data class PhotoCaptureResult(
        val jpegBytes: ByteArray?,
        val exifAttributes: Map<String, String?> = emptyMap(),
        val rotationDegrees: Int = 0
    )

    val maxZoomRatio: Float


    val minZoomRatio: Float


    fun getZoomRatio(): Float

    fun setZoomRatio(ratio: Float)


    /**
     * The default presets of 1×, 2× and 3× are not checked against minZoomRatio or maxZoomRatio.
     */
    val zoomRatioPresets: List<Float>
        get() = listOf(1.0F, 2.0F, 3.0F)


    fun focusAt(x: Float, y: Float, viewWidth: Int, viewHeight: Int) {}


    /**
     * The default range of 0 to 0, with a getter returning 0 and a no-op setter, leaves exposure
     * compensation effectively unsupported.
     */
    val minExposureCompensation: Int
        get() = 0


    val maxExposureCompensation: Int
        get() = 0


    val isSatSupported: Boolean


    fun getExposureCompensation(): Int = 0

    fun setExposureCompensation(value: Int) {}


    fun setFlashEnabled(enabled: Boolean) {}

    /**
     * A functional interface, so a Kotlin lambda can be passed directly to setFrameCallback.
     */
    fun interface FrameCallback {
        fun onFrameAvailable(frame: CameraFrame)
    }

    interface CameraFrame {
        val image: Image
        val width: Int
        val height: Int
        val rotationDegrees: Int
        fun close()
    }

    /**
     * 相机打开成功监听器
     */

    fun interface OnCameraOpenedListener {
        fun onCameraOpened()
    }
    /**
     * 分辨率选择回调
     */

    fun interface OnResolutionSelectedListener {
        fun onResolutionSelected(width: Int, height: Int)
    }

    /**
     * 设置相机打开监听器
     */
    fun setOnCameraOpenedListener(listener: OnCameraOpenedListener?) {}
    
    /**
     * 设置分辨率选择监听器
     */
    fun setOnResolutionSelectedListener(listener: OnResolutionSelectedListener?)
    
    /**
     * 设置帧数据监听器
     */
    fun setFrameCallback(callback: FrameCallback?)
    

}
