package app.camera.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.hardware.SensorManager
import android.location.Location
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import app.ui2.EmptyFragment
import com.obrilix.doka.R
import com.obrilix.doka.activity.GuideActivity
import com.obrilix.doka.adapter.CameraOptionAdapter
import com.obrilix.doka.camerabase.CameraFactory
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.camerabase.helper.CameraExtensionPrefs
import com.obrilix.doka.camerabase.util.ImageAnalysisUtil
import com.obrilix.doka.camerasdk.camerax.CameraXService
import com.obrilix.doka.databinding.DialogPermissionExplanationBinding
import com.obrilix.doka.databinding.FragmentCameraBinding
import com.obrilix.doka.databinding.LayoutCameraFilterBinding
import com.obrilix.doka.entity.ScanResp
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil
import core.LocationProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import model.CameraFilter
import model.CameraOptionType
import app.camera.options.CameraOptions
import model.FilterSeries
import motion.MotionScale
import motion.OrientationSensorListener
import network.ApiClient
import network.FormParts
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.opencv.android.OpenCVLoader
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfKeyPoint
import org.opencv.features2d.BFMatcher
import org.opencv.features2d.ORB
import org.opencv.imgproc.Imgproc
import widget.GridDividerDecoration
import widget.MaskRatioUpdateListener
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round

@SuppressLint("ClickableViewAccessibility")
class CameraFragment : EmptyFragment() {

    // 相机摄像头方向（0 为后置，1 为前置）
    var lensFacing = 0

    val scope = MainScope()
    val orb: ORB = ORB.create(800)
    val matcher: BFMatcher = BFMatcher.create(Core.NORM_L2, false)
    val scaleState = MotionScale().apply {
        scaleX = 1.0f
        scaleY = 1.0f
    }
    val swipeThreshold: Float = 50f
    val bitmapCache = LinkedHashMap<String, Bitmap>()

    // ========== 预览比例管理 ==========
    // 当前预览比例类型
    var previewRatio: String? = MMKVUtil.getString("PREVIEW_RATIO", "RATIO_3_4")

    // ========== Option Bar 状态管理 ==========
    /** 当前滤镜开关状态（true: 启用滤镜，false: 禁用滤镜） */
    var filterSwitch = MMKVUtil.getBoolean("FILTER_SWITCH")

    /** 当前滤镜索引（对应 filters 列表的索引） -1表示未设置状态 */
    var filterIndex = MMKVUtil.getInt("FILTER_INDEX", -1)

    // 退出拍照模式时是否需要恢复原滤镜设置
    var restoreFilterPending = false

    // 进入拍照模式前的滤镜状态（用于退出拍照模式时恢复）
    var savedFilterSwitch = false
    var savedFilterIndex = -1

    // nineGridEnabled 持久化
    var nineGridEnabled = MMKVUtil.getBoolean("NINE_GRID", false)

    // 闪光灯是否开启
    var flashEnabled = MMKVUtil.getBoolean("FLASH")

    // 点击手势拍照是否开启
    var touchShotEnabled = MMKVUtil.getBoolean("TOUCH_SHOT")

    // 场景识别是否开启
    var gradientEnabled = MMKVUtil.getBoolean("GRADIENT")

    // 是否保存原始图片
    var saveRawEnabled = MMKVUtil.getBoolean("SAVE_RAW")

    // ========== 摄像头缩放管理 ==========
    // 当前摄像头缩放比例
    var zoomRatio: Float = 1.0f

    // 摄像头连续缩放支持
    var minZoomRatio = MMKVUtil.getFloat("MIN_ZOOM_RATIO_$lensFacing", 1f)
    /**
     * These initialisers read lensFacing while it is still 0, so they must stay declared after it.
     * They always start from the back lens's stored range.
     */
    var maxZoomRatio = MMKVUtil.getFloat("MAX_ZOOM_RATIO_$lensFacing", 10f)
    var zoomPresets: List<Float> = loadZoomPresets(lensFacing)

    val optionAdapter = CameraOptionAdapter(R.layout.layout_camera_option_item, CameraOptions.items)

    // ========== 滤镜控制 ==========
    // 当前滤镜列表
    val filters = CameraFilter.values().toList()

    // 当前滤镜系列
    var filterSeries = FilterSeries.F_SERIES

    // 当前使用的相机扩展模式
    var enabledExtensionMode: CameraExtensionMode? = CameraExtensionPrefs.getEnabledMode()

    val hideHintRunnable = CameraRunnable(this, 0)
    val mainHandler = Handler(Looper.getMainLooper())
    val hideZoomDialRunnable = CameraRunnable(this, 1)
    val resultCache = LinkedHashMap<String, Any>()

    // 相机方向传感器的角度
    var sensorOrientation: Int = 0

    // ========== 相机扩展模式 ==========
    /** 退出拍照模式时待保存的相机扩展模式 */
    var extensionMode: CameraExtensionMode? = null

    // ---------- 摄像头曝光管理 ----------
    var exposureCompensation: Int = 0
    var minExposureCompensation: Int = 0
    var maxExposureCompensation: Int = 0
    var updatingExposureSlider = false
    var updatingZoomButtons = false

    // 为 true 时 onResume() 重新读取各控件状态
    var settingsReloadPending = false

    // 是否开启帧分析模式
    var extensionPanelVisible = false

    // 拍照时的覆盖层
    var overlayView: FrameLayout? = null
    var rotateAnimator: ObjectAnimator? = null

    var previewTexture: SurfaceTexture? = null
    var rendererBound = false
    var _binding: FragmentCameraBinding? = null
    /**
     * Throws when accessed before onCreateView.
     */
    val binding get() = _binding!!
    var cameraService: ICameraService? = null
    var sensorListener: OrientationSensorListener? = null
    var orientationListener: DeviceOrientationListener? = null
    var filterBinding: LayoutCameraFilterBinding? = null
    var popupWindow: PopupWindow? = null
    var scanJob: a0.c0_2? = null
    var scanResult: ScanResp? = null

    /**
     * Volatile makes a write on one thread visible to reads on another.
     */
    @Volatile
    var grayFrame: Mat? = null

    @Volatile
    var keyPoints: MatOfKeyPoint? = null

    @Volatile
    var referenceMat: Mat? = null

    @Volatile
    var lastBitmap: Bitmap? = null

    var frameIndex = 0
    var loading = false
    var recognizing = false
    var blocked = false
    var locked = false
    var capturing = false
    var uploading = false

    /** 把相机帧转换为按设备方向旋转后的灰度图 */
    fun convertFrameToGray(frame: ICameraService.CameraFrame): Mat {
        // Throws if the frame carries no image.
        val image = frame.image!!
        val nv21 = ImageAnalysisUtil.yuv_420_888toNv21(image)
        // NV21 stores a full-height luma plane followed by interleaved chroma at half height, so
        // the buffer is height * 3 / 2 rows of width bytes. For example, a 640x480 frame becomes a
        // 720 x 640 single-channel Mat.
        val yuv = Mat(frame.height + frame.height / 2, frame.width, CvType.CV_8UC1)
        yuv.put(0, 0, nv21)
        val rgba = Mat()
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21)
        var gray = Mat()
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY)
        val rotationDegrees = frame.rotationDegrees
        // Converts the sensor angle into a clockwise device rotation. For example,
        // sensorOrientation 90 gives 270, and 0 stays 0 because of the % 360.
        val deviceRotation = (360 - sensorOrientation) % 360
        // The front lens subtracts the device rotation where the back lens adds it. The +360 keeps
        // the value non-negative before the modulo. With rotationDegrees 90 and deviceRotation
        // 270, the back lens gives 0 and the front lens gives 180.
        val rotation = if (lensFacing == 1) {
            (rotationDegrees - deviceRotation + 360) % 360
        } else {
            (rotationDegrees + deviceRotation) % 360
        }
        if (rotation != 0) {
            val rotated = Mat()
            when (rotation) {
                90 -> Core.rotate(gray, rotated, Core.ROTATE_90_CLOCKWISE)
                180 -> Core.rotate(gray, rotated, Core.ROTATE_180)
                270 -> Core.rotate(gray, rotated, Core.ROTATE_90_COUNTERCLOCKWISE)
                else -> gray.copyTo(rotated)
            }
            // gray is released only after rotated holds its own pixels. The caller owns the
            // returned Mat and must release it.
            gray.release()
            rgba.release()
            yuv.release()
            gray = rotated
        } else {
            rgba.release()
            yuv.release()
        }
        return gray
    }

    fun setupRenderer() {
        if (!rendererBound) {
            binding.glSurfaceView.renderer!!.onSurfaceReadyListener = SurfaceReadyListener(this)
            rendererBound = true
        } else {
            // Surface 已创建，直接重新绑定
            previewTexture?.let { texture ->
                Handler(Looper.getMainLooper()).post(androidx.camera.core.impl.utils.a_2(19, this, texture))
            }
        }
    }

    // 拍照重置遮罩方法
    fun resetCaptureOverlay() {
        setFilterButtonHighlighted(false)
        rotateAnimator?.cancel()
        rotateAnimator = null
        binding.ivFilter.scaleX = 1f
        binding.ivFilter.scaleY = 1f

        overlayView?.let { oldOverlay ->
            (oldOverlay.tag as? Animator)?.cancel()
            (oldOverlay.parent as? ViewGroup)?.removeView(oldOverlay)
        }
        overlayView = null
        binding.captureOverlay.visibility = View.GONE
    }

    // 读取相机的缩放与曝光范围并同步到界面
    fun refreshCameraCapabilities() {
        val service = cameraService ?: return
        minZoomRatio = service.minZoomRatio
        maxZoomRatio = service.maxZoomRatio
        zoomPresets = buildZoomPresets(service.zoomRatioPresets, minZoomRatio, maxZoomRatio)
        // The range and presets are stored per lens. restartCamera and the field initialisers can
        // then clamp with real values before the camera reports its own.
        MMKVUtil.putFloat("MIN_ZOOM_RATIO_$lensFacing", minZoomRatio)
        MMKVUtil.putFloat("MAX_ZOOM_RATIO_$lensFacing", maxZoomRatio)
        MMKVUtil.putString("ZOOM_RATIO_PRESETS_$lensFacing", zoomPresets.joinToString(","))
        // Zoom and exposure are clamped into the new range before being pushed to the service,
        // because the previous values may come from another lens.
        zoomRatio = zoomRatio.coerceIn(minZoomRatio, maxZoomRatio)
        service.setZoomRatio(zoomRatio)
        updateZoomButtons(zoomRatio)
        minExposureCompensation = service.minExposureCompensation
        maxExposureCompensation = service.maxExposureCompensation
        exposureCompensation = exposureCompensation.coerceIn(minExposureCompensation, maxExposureCompensation)
        service.setExposureCompensation(exposureCompensation)
        updateExposureSlider()
    }

    fun updateExposureSlider() {
        // The flag is true only while the progress is set here, not when the user drags.
        updatingExposureSlider = true
        // When min equals max there is no range to map, so the slider sits at the middle and is
        // disabled. Otherwise a range of -12..12 with value 6 maps to 75.
        val progress = if (maxExposureCompensation == minExposureCompensation) {
            50
        } else {
            ((exposureCompensation - minExposureCompensation).toFloat() /
                    (maxExposureCompensation - minExposureCompensation) * 100f).toInt().coerceIn(0, 100)
        }
        binding.sbExposure.setProgress(progress)
        updatingExposureSlider = false
        binding.sbExposure.isEnabled = maxExposureCompensation != minExposureCompensation
        binding.sbExposure.alpha = if (binding.sbExposure.isEnabled) 1.0f else 0.5f
    }

    fun takePhoto() {
        val animator = ObjectAnimator.ofFloat(binding.ivShutter, View.ROTATION, 0f, 360f)
        animator.duration = 1000L
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        // The application context outlives this fragment.
        val applicationContext = requireContext().applicationContext
        // The rotation starts on the UI thread. The same animator instance is handed to the
        // capture callback.
        requireActivity().runOnUiThread(CaptureAnimationRunnable(this, animator))
        cameraService?.takePicture(CapturePictureCallback(this, animator, applicationContext))
    }

    fun recognizeScene() {
        if (recognizing) return
        // The flag blocks overlapping scene requests until it is cleared. With no service it is
        // cleared right away.
        recognizing = true
        val service = cameraService
        if (service != null) {
            service.takePicture(ScenePictureCallback(this))
        } else {
            recognizing = false
            ToastUtil.show("识别场景失败 2")
            exitCaptureMode()
        }
    }

    fun updateSeriesTabs() {
        val childCount = filterBinding!!.llSeries.childCount
        for (i in 0 until childCount) {
            val view = filterBinding!!.llSeries.getChildAt(i) as TextView
            val seriesId = view.tag as Int
            if (filterSeries.id == seriesId) {
                view.setTextColor(Color.BLACK)
                view.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_ffffffff_fill_20)
            } else {
                view.setTextColor(Color.WHITE)
                view.background = null
            }
        }
    }

    fun updateFilterPanel() {
        // Children whose tag is not an Int are skipped. With the filter on but the index out of
        // range, the seekbar keeps its current visibility.
        val panel = filterBinding ?: return
        val group = panel.llFilters
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ImageView) {
                val index = child.tag as? Int
                if (index != null) {
                    child.isSelected = filterSwitch && index == filterIndex
                }
            }
        }
        val seekbar = panel.seekbar
        if (filterSwitch) {
            val index = filterIndex
            if (index >= 0 && index < filters.size) {
                val filter = filters[index]
                seekbar.visibility = View.VISIBLE
                seekbar.seekBar.progress = filter.intensity
            }
        } else {
            seekbar.visibility = View.GONE
        }
    }

    fun updateZoomButtons(zoom: Float) {
        // 前置摄像头不显示缩放按钮
        if (lensFacing == 1) {
            binding.rgZoomRatio.visibility = View.GONE
            binding.zoomDialView.visibility = View.GONE
            return
        }
        // The preset buttons and the dial are never shown together. The buttons are visible only
        // while the dial is not.
        binding.rgZoomRatio.visibility =
            if (binding.zoomDialView.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        // Presets are re-normalised against the current range on every call, and the result
        // replaces zoomPresets.
        val presets = buildZoomPresets(zoomPresets, minZoomRatio, maxZoomRatio)
        zoomPresets = presets
        val group = binding.rgZoomRatio
        // Buttons are rebuilt only when the preset count changes. Otherwise the existing buttons
        // are reused and only their text and checked state change.
        if (group.childCount != presets.size) {
            group.removeAllViews()
            val context = requireContext()
            val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
            // One touch listener instance is shared by every preset button.
            val touchListener = ZoomButtonTouchListener(
                kotlin.jvm.internal.n_2(),
                kotlin.jvm.internal.n_2(),
                kotlin.jvm.internal.m_2(),
                kotlin.jvm.internal.m_2(),
                kotlin.jvm.internal.q_2(),
                this,
                touchSlop,
            )
            for (i in presets.indices) {
                val button = AppCompatRadioButton(context)
                button.layoutParams = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                button.setBackgroundResource(R.drawable.selector_zoom_bg)
                button.buttonDrawable = null
                button.gravity = Gravity.CENTER
                // 36dp rounded to pixels. At density 3 this is 108.
                button.minWidth = (button.resources.displayMetrics.density * 36f + 0.5f).toInt()
                button.setTextColor(Color.parseColor("#FFEEEEEE"))
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.resources.getDimension(R.dimen.h3))
                button.id = View.generateViewId()
                button.setOnTouchListener(touchListener)
                group.addView(button)
            }
        }
        // With no presets there are no buttons to select, and the dial keeps its previous
        // configuration.
        if (presets.isEmpty()) return

        // 当前缩放所在的预设区间
        var selectedIndex = 0
        // Picks the last preset that is less than or equal to zoom. A zoom below the first preset
        // stays at index 0. With presets [1, 2, 3] and zoom 2.5, the index is 1.
        while (selectedIndex < presets.size - 1 && zoom >= presets[selectedIndex + 1]) {
            selectedIndex++
        }

        for (i in 0 until group.childCount) {
            val button = group.getChildAt(i) as AppCompatRadioButton
            var value = presets[i]
            val next = presets.getOrNull(i + 1)
            if (i == selectedIndex) {
                // 选中按钮显示实际缩放值，但不超过下一个预设
                value = floor(zoom * 10f) / 10f
                if (next != null && !(zoom >= next)) {
                    val cap = floor((next - 0.1f) * 10f) / 10f
                    if (value > cap) value = cap
                }
            }
            // A label within 0.05 of a whole number is printed as "2x". Anything else gets one
            // decimal, such as "2.5x".
            val rounded = value.roundToTenth()
            val whole = rounded.toInt()
            button.text = if (abs(rounded - whole) < 0.05f) "${whole}x" else String.format("%.1fx", rounded)
        }

        // The flag is true only while this method checks a button itself. It lets a checked-change
        // handler tell this apart from a tap.
        updatingZoomButtons = true
        (group.getChildAt(selectedIndex) as? AppCompatRadioButton)?.isChecked = true
        updatingZoomButtons = false

        // The dial is configured only when there are at least two presets. It also gets the
        // maximum zoom and a 10x tick when the range reaches 10. For example, presets [1, 2, 3]
        // with max 15 give dial ticks [1, 2, 3, 10, 15].
        if (presets.size > 1) {
            val dialPresets = presets.toMutableList()
            if (!dialPresets.contains(maxZoomRatio)) {
                dialPresets.add(maxZoomRatio)
            }
            if (maxZoomRatio >= 10f && !dialPresets.contains(10f)) {
                dialPresets.add(10f)
            }
            val dial = binding.zoomDialView
            dial.minZoom = minZoomRatio
            dial.maxZoom = maxZoomRatio
            dial.presets = dialPresets.sorted()
            dial.rebuildTicks()
            dial.invalidate()
            binding.zoomDialView.setZoom(zoom)
        }
    }

    fun uploadFrame(bytes: ByteArray, rotation: Int) {
        // A quarter-turn rotation (90 or 270) selects the first label, and 0 or 180 the second.
        val orientation = if (rotation % 180 != 0) "shu" else "heng"
        val aiFilter = if (MMKVUtil.getBoolean("AI_FILTER_ENABLED", false)) "on" else "off"
        val timestamp = System.currentTimeMillis()
        val fileName = "frame_$timestamp.jpg"
        // frameIndex and zoom are read once, before the request is built.
        val index = frameIndex
        val zoom = zoomRatio
        val callback = CameraEventCallback(this, 3)
        val service = ApiClient.apiService
        val body = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
        // The parts are passed positionally in the order of the uploadFrame parameters.
        service.uploadFrame(
            MultipartBody.Part.createFormData("file", fileName, body),
            FormParts.text("scenery"),
            FormParts.text(orientation),
            FormParts.text(index.toString()),
            FormParts.text(zoom.toString()),
            FormParts.text(aiFilter),
            FormParts.text(timestamp.toString()),
        ).enqueue(android.support.v4.media.c(callback, 7))
    }

    fun updateAnalysis() {
        // The analysis switch and the frame callback both follow extensionPanelVisible. The
        // callback is removed when the panel is hidden.
        cameraService?.setAnalysisEnabled(extensionPanelVisible)
        cameraService?.setFrameCallback(if (extensionPanelVisible) FrameAnalysisCallback(this) else null)
    }

    /**
     * i must be a valid index into filters. Nothing here persists the choice.
     */
    fun applyFilter(i: Int) {
        filterSwitch = true
        filterIndex = i
        val filter = filters[i]

        // 应用到渲染器
        binding.glSurfaceView.renderer?.intensity = filter.intensity / 100f

        // 应用到渲染器
        binding.glSurfaceView.renderer?.filterLut = filter.lut

        // 更新主要拍照页面入口按钮图标
        binding.ivFilter.setImageResource(filter.iconRes)
        // 只刷新过滤面板的UI显示
        updateFilterPanel()
    }

    // 通用状态复位
    fun exitCaptureMode() {
        hideOptionCard()
        binding.tvScanResult.visibility = View.GONE
        binding.tvTip.visibility = View.GONE
        resetCaptureOverlay()

        // 需要恢复滤镜时：还原滤镜开关与索引，并重新渲染生效
        run {
            // The flag is cleared first so the saved filter is restored and persisted once per
            // capture session.
            if (restoreFilterPending) {
                restoreFilterPending = false
                filterSwitch = savedFilterSwitch
                filterIndex = savedFilterIndex
                MMKVUtil.putBoolean("FILTER_SWITCH", filterSwitch)
                MMKVUtil.putInt("FILTER_INDEX", filterIndex)
                if (filterSwitch && filterIndex >= 0 && filterIndex < filters.size) {
                    val filter = filters[filterIndex]
                    // 应用到渲染器
                    binding.glSurfaceView.renderer?.intensity = filter.intensity / 100f

                    // 应用到渲染器
                    binding.glSurfaceView.renderer?.filterLut = filter.lut

                    // 更新主要拍照页面入口按钮图标
                    binding.ivFilter.setImageResource(filter.iconRes)
                } else {
                    // 如果滤镜开关为关闭或索引无效，应用"默认"滤镜
                    binding.glSurfaceView.renderer?.intensity = 0f

                    // 应用到渲染器
                    binding.glSurfaceView.renderer?.filterLut = null

                    // 更新主要拍照页面入口按钮图标
                    binding.ivFilter.setImageResource(R.drawable.ic_no_filter_header)
                }
                updateFilterPanel()
            }
        }
        // Frame numbering restarts for the next session.
        frameIndex = 0

        binding.ivScanClose.visibility = View.GONE
        binding.ivScan.visibility = View.VISIBLE
        binding.ivScan.isClickable = true
        binding.btnRetry.visibility = View.GONE
        binding.resultPanel.visibility = View.GONE
        binding.ivSwitchCamera.visibility = View.VISIBLE
        // 恢复快捷工具条约束
        val cs = ConstraintSet().apply {
            clone(binding.clBottomBar)
            connect(R.id.ivRatio, ConstraintSet.START, R.id.cof1, ConstraintSet.START)
            connect(R.id.ivRatio, ConstraintSet.END, R.id.cof2, ConstraintSet.START)
        }
        cs.applyTo(binding.clBottomBar)

        // 设置基本状态
        binding.cameraMappingView.setOverlayEnabled(false)
        binding.lottieScan.visibility = View.GONE
        binding.ivRatio.isClickable = true
        binding.ivSwitchCamera.isClickable = true
        binding.ivRatio.alpha = 1f
        binding.ivSwitchCamera.alpha = 1f
        binding.lottieScan.cancelAnimation()
        loading = false
        // Clearing recognizing here also ends a recognizeScene request.
        recognizing = false
        blocked = false
        locked = false
        // 清空内存
        releaseFrames()

        // 重置缩放状态到原默认大小
        setZoom(1f)

        // The pending mode is taken and cleared before any restart. That way onDestroy does not
        // write it a second time.
        val appliedMode = extensionMode
        extensionPanelVisible = false
        extensionMode = null
        if (appliedMode != null) {
            CameraExtensionPrefs.setEnabledMode(appliedMode)
            // 如果相机已经打开（onViewCreated 已执行），需要触发相机重启以应用新的扩展模式
            if (isAdded && _binding != null) {
                restartCamera()
            } else {
                // 相机还未初始化，只更新状态，不触发重启
                enabledExtensionMode = appliedMode
            }
        } else {
            // 扩展模式没有变化，更新帧分析状态
            updateAnalysis()
        }
    }

    fun releaseFrames() {
        grayFrame?.release(); grayFrame = null
        referenceMat?.release(); referenceMat = null
        keyPoints = null
        lastBitmap?.recycle()
        lastBitmap = null
        binding.cameraMappingView.apply {
            // 清除各类遮罩状态和内容
            overlayActive = false
            hasDimmed = false
            fullBitmap = null
            // 取消动画任务
            fadeAnimator?.cancel()
            animationHandler.removeCallbacksAndMessages(null)
            // 重置透明度
            darkPaint.alpha = 255
            // 执行刷新
            postInvalidateOnAnimation()
        }
    }

    fun hideOptionCard() {
        binding.cameraOptionBar.cameraOptionCard.visibility = View.GONE
    }

    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    fun hideZoomDial() {
        if (binding.zoomDialView.visibility == View.VISIBLE) {
            binding.zoomDialView.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(CameraRunnable(this, 2))
                .start()
        }
    }

    // 打开相机
    fun openCamera() {
        // Any previous service is closed before a new one is created. The factory may return null,
        // in which case no listeners are attached.
        cameraService?.closeCamera()
        cameraService = CameraFactory.createCameraService(requireContext())?.apply {
            initialize()
            setOnResolutionSelectedListener(ResolutionSelectedListener(this@CameraFragment))
            setOnCameraOpenedListener(CameraOpenedListener(this@CameraFragment))
        }

        binding.glSurfaceView.renderer?.glSurfaceView = binding.glSurfaceView

        val items = CameraOptions.items
        // Indices 0 to 3 of CameraOptions.items are taken as flash, touch shot, gradient and
        // save-raw, in that order.
        items[0].isSelected = flashEnabled
        items[1].isSelected = touchShotEnabled
        items[2].isSelected = gradientEnabled
        // 确保saveRawEnabled与filterSwitch的关系
        saveRawEnabled = saveRawEnabled && filterSwitch
        MMKVUtil.putBoolean("SAVE_RAW", saveRawEnabled)
        // 更新optionAdapter中保存原图的选择状态
        items[3].isSelected = saveRawEnabled

        // 场景识别状态
        binding.vGradient.visibility = if (gradientEnabled) View.VISIBLE else View.GONE

        // 九宫格状态
        binding.nineGridView.visibility = if (nineGridEnabled) View.VISIBLE else View.GONE
        binding.ivGrid.isSelected = nineGridEnabled

        // 恢复预览比例（使用持久化的previewRatio状态）
        val ratioType = RatioType.valueOf(previewRatio!!)
        binding.ivRatio.setImageResource(getRatioIcon(ratioType))
        setPreviewRatio(ratioType)

        if (extensionPanelVisible) {
            binding.ivScan.visibility = View.GONE
            binding.ivScanClose.visibility = View.VISIBLE
        } else {
            binding.ivScan.visibility = if (lensFacing != 0) View.GONE else View.VISIBLE
            binding.ivScanClose.visibility = View.GONE
        }

        // 恢复滤镜状态
        if (filterSwitch && filterIndex >= 0 && filterIndex < filters.size) {
            val filter = filters[filterIndex]
            // 应用到渲染器
            binding.glSurfaceView.renderer?.filterLut = filter.lut
            // 设置滤镜度
            binding.glSurfaceView.renderer?.intensity = filter.intensity / 100f
            // 更新主要拍照页面入口按钮图标
            binding.ivFilter.setImageResource(filter.iconRes)
            // Both branches end by binding the renderer and re-reading the extension mode.
            setupRenderer()
            enabledExtensionMode = CameraExtensionPrefs.getEnabledMode()
            return
        }
        // 如果滤镜开关为关闭或索引无效，应用"默认"滤镜
        binding.glSurfaceView.renderer?.filterLut = null
        // 设置滤镜度
        binding.glSurfaceView.renderer?.intensity = 0f
        // 更新主要拍照页面入口按钮图标
        binding.ivFilter.setImageResource(R.drawable.ic_no_filter_header)
        setupRenderer()
        enabledExtensionMode = CameraExtensionPrefs.getEnabledMode()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁时将待保存的扩展模式写入 CameraExtensionPrefs
        extensionMode?.let { mode ->
            CameraExtensionPrefs.setEnabledMode(mode)
        }
        scope.cancel()
        orientationListener?.disable()
        sensorListener?.let { listener ->
            if (listener.isRegistered) {
                listener.sensorManager.unregisterListener(listener)
                listener.isRegistered = false
            }
        }
        cameraService?.closeCamera()
        previewTexture?.release()
        previewTexture = null
        // Cached bitmaps are recycled unless already recycled. The cache is then emptied.
        bitmapCache.values.forEach { if (!it.isRecycled) it.recycle() }
        bitmapCache.clear()
        releaseFrames()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resetCaptureOverlay()
        mainHandler.removeCallbacks(hideHintRunnable)
    }

    override fun onPause() {
        super.onPause()
        orientationListener?.disable()
        sensorListener?.let { listener ->
            if (listener.isRegistered) {
                listener.sensorManager.unregisterListener(listener)
                listener.isRegistered = false
            }
        }
        cameraService?.closeCamera()
    }

    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
        sensorListener?.let { listener ->
            if (!listener.isRegistered) {
                val sensor = listener.sensor
                if (sensor != null) {
                    listener.sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
                    listener.isRegistered = true
                }
            }
        }

        // Control states are re-read only when a reload was requested. Sensor re-registration
        // happens on every resume.
        if (!settingsReloadPending) return

        // 重新读取所有控件状态
        nineGridEnabled = MMKVUtil.getBoolean("NINE_GRID", false)
        flashEnabled = MMKVUtil.getBoolean("FLASH", false)
        touchShotEnabled = MMKVUtil.getBoolean("TOUCH_SHOT", false)
        gradientEnabled = MMKVUtil.getBoolean("GRADIENT", false)
        saveRawEnabled = MMKVUtil.getBoolean("SAVE_RAW", false) && filterSwitch
        // 重新设置快捷工具条选中状态
        CameraOptions.items.find { it.type == CameraOptionType.FLASH }?.isSelected = flashEnabled
        CameraOptions.items.find { it.type == CameraOptionType.TOUCH_SHOT }?.isSelected = touchShotEnabled
        CameraOptions.items.find { it.type == CameraOptionType.GRADIENT }?.isSelected = gradientEnabled
        CameraOptions.items.find { it.type == CameraOptionType.SAVE_RAW }?.isSelected = saveRawEnabled
        // 重新显示/隐藏场景识别界面
        binding.vGradient.visibility = if (gradientEnabled) View.VISIBLE else View.GONE
        // 重新显示/隐藏九宫格
        binding.nineGridView.visibility = if (nineGridEnabled) View.VISIBLE else View.GONE
        binding.ivGrid.isSelected = nineGridEnabled
        if (extensionPanelVisible) {
            binding.ivScan.visibility = View.GONE
            binding.ivScanClose.visibility = View.VISIBLE
        } else {
            binding.ivScan.visibility = if (lensFacing != 0) View.GONE else View.VISIBLE
            binding.ivScanClose.visibility = View.GONE
        }
        // 重新启用闪光灯状态
        cameraService?.setFlashEnabled(flashEnabled)
        optionAdapter.notifyDataSetChanged()

        // 如果从设置页面返回，检查扩展模式是否改变
        val newEnabledMode = CameraExtensionPrefs.getEnabledMode()
        if (newEnabledMode != enabledExtensionMode) {
            // A changed extension mode on CameraX reopens the whole camera. Other services only
            // rebind the surface.
            if (cameraService is CameraXService) {
                // CameraX 需要完全重新初始化
                restartCamera()
            } else {
                // 非 CameraX，直接重新绑定 Surface
                enabledExtensionMode = newEnabledMode
                setupRenderer()
            }
        } else {
            // 扩展模式没有改变，直接重新绑定 Surface
            setupRenderer()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putFloat("zoomState", zoomRatio)
        outState.putInt("exposureState", exposureCompensation)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // setZoom clamps to the range currently loaded, which may still be the stored one from
            // before the camera opens.
            setZoom(it.getFloat("zoomState", 1.0f)) // 恢复用户缩放
            exposureCompensation = it.getInt("exposureState", 0)
            updateExposureSlider()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Frame analysis depends on OpenCV, so a failed load stops the screen here.
        if (!OpenCVLoader.initDebug()) throw RuntimeException("OpenCV init failed")

        // 相机权限说明弹窗
        val activity = requireActivity()
        val requestPermissionAction = FragmentAction(this, 1)
        // The explanation dialog is shown only until it has been confirmed once.
        if (MMKVUtil.getBoolean("CAMERA_PERMISSION_EXPLAINED", false)) {
            requestPermissionAction.invoke()
        } else {
            showPrivacyDialog(activity, MMKVUtil, requestPermissionAction)
        }

        // 相机方向传感器回调
        sensorListener = OrientationSensorListener(requireContext(), CameraEventCallback(this, 0))
        // 设备方向变化回调
        orientationListener = DeviceOrientationListener(this, requireContext())

        // 手势检测器
        val gestureDetector = GestureDetectorCompat(requireContext(), PreviewGestureListener(this))
        // 捏合缩放
        val scaleDetector = ScaleGestureDetector(
            requireContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Pinch multiplies the current zoom. setZoom clamps the result.
                    setZoom(zoomRatio * detector.scaleFactor)
                    return true
                }
            })

        // 曝光回调
        binding.sbExposure.setOnSeekBarChangeListener(SeekBarListener(this, 0))

        // 点击事件监听
        binding.ivMore.setOnClickListener(CameraClickListener(this, 6))
        binding.root.setOnClickListener(CameraClickListener(this, 11))
        binding.cameraOptionBar.cameraOptionCard.setOnClickListener(CameraClickListener(this, 12))
        binding.cameraOptionBar.rvCameraOption.setOnClickListener(CameraClickListener(this, 0))

        binding.cameraOptionBar.rvCameraOption.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.cameraOptionBar.rvCameraOption.adapter = optionAdapter
        // 设置自定义分隔线
        val dividerColor = Color.parseColor("#33FFFFFF")
        val verticalMargin = dpToPx(1)
        binding.cameraOptionBar.rvCameraOption.addItemDecoration(
            GridDividerDecoration(dividerColor, verticalMargin, dpToPx(74))
        )
        optionAdapter.setOnItemClickListener(androidx.camera.core.impl.d_2(this, 14))

        // ==== 底部选择工具条事件 ===============
        // 缩放倍数按钮回调
        binding.rgZoomRatio.setOnCheckedChangeListener(ZoomRatioCheckedListener(this))
        // ZoomDialView 拖动回调
        binding.zoomDialView.setOnZoomChangedListener(ZoomCallback(this, 1))
        // ZoomDialView 松手回调
        binding.zoomDialView.setOnZoomSelectedListener(ZoomCallback(this, 2))

        // ==== 预览界面 ===============
        // 预览区域手势检测器
        binding.glSurfaceView.setOnTouchListener(PreviewTouchListener(this, scaleDetector, gestureDetector))

        // 九宫格开关
        binding.ivGrid.setOnClickListener {
            // The new state is the inverse of the stored flag, and it is persisted at once.
            binding.ivGrid.isSelected = !nineGridEnabled
            nineGridEnabled = binding.ivGrid.isSelected
            MMKVUtil.putBoolean("NINE_GRID", nineGridEnabled)
            binding.nineGridView.visibility = if (nineGridEnabled) View.VISIBLE else View.GONE
        }

        binding.ivRatio.setOnClickListener(CameraClickListener(this, 2))
        binding.ivSwitchCamera.setOnClickListener(CameraClickListener(this, 3))
        binding.ivFilter.setOnClickListener(CameraClickListener(this, 7))
        binding.ivShutter.setOnTouchListener(PressTouchListener(this, 1))
        binding.ivScan.setOnClickListener(CameraClickListener(this, 8))
        binding.ivScanClose.setOnClickListener(CameraClickListener(this, 9))
        binding.btnRetry.setOnClickListener(CameraClickListener(this, 10))

        // 首次使用引导
        if (!MMKVUtil.getBoolean("HAS_SHOWN_GUIDE", false)) {
            val context = requireContext()
            context.startActivity(Intent(context, GuideActivity::class.java))
        }
    }

    fun restartCamera() {
        // The per-lens range is reloaded from storage before reopening. Clamping then uses that
        // lens's values until capabilities are refreshed.
        cameraService?.closeCamera()
        cameraService = null
        minZoomRatio = MMKVUtil.getFloat("MIN_ZOOM_RATIO_$lensFacing", 1f)
        maxZoomRatio = MMKVUtil.getFloat("MAX_ZOOM_RATIO_$lensFacing", 10f)
        zoomPresets = loadZoomPresets(lensFacing)
        openCamera()
    }

    // 2秒后隐藏提示
    fun scheduleHideHint() {
        // Removing first means repeated calls restart the 2-second window instead of stacking.
        mainHandler.removeCallbacks(hideHintRunnable)
        mainHandler.postDelayed(hideHintRunnable, 2000)
    }

    fun scheduleHideZoomDial() {
        binding.zoomDialView.removeCallbacks(hideZoomDialRunnable)
        // 3秒后隐藏ZoomDial
        binding.zoomDialView.postDelayed(hideZoomDialRunnable, 3000)
    }

    // 滤镜入口按钮的高亮背景
    fun setFilterButtonHighlighted(highlighted: Boolean) {
        if (highlighted) {
            val radius = resources.displayMetrics.density * 14f
            val base = GradientDrawable()
            base.shape = GradientDrawable.RECTANGLE
            base.cornerRadius = radius
            base.setColor(Color.parseColor("#E012161C"))
            base.setStroke((resources.displayMetrics.density * 1f).toInt(), Color.parseColor("#24FFFFFF"))
            val gloss = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.parseColor("#38FFFFFF"), Color.parseColor("#0FFFFFFF"), 0)
            )
            // Below SDK 29 the three colours are spread evenly, at 0, 0.5 and 1.
            if (Build.VERSION.SDK_INT >= 29) {
                gloss.setColors(
                    intArrayOf(Color.parseColor("#38FFFFFF"), Color.parseColor("#0FFFFFFF"), 0),
                    floatArrayOf(0f, 0.32f, 1f)
                )
            }
            gloss.shape = GradientDrawable.RECTANGLE
            gloss.cornerRadius = radius
            val layers = LayerDrawable(arrayOf(base, gloss))
            binding.ivFilter.background = layers
            val padding = (resources.displayMetrics.density * 6f).toInt()
            binding.ivFilter.setPadding(padding, padding, padding, padding)
            binding.ivFilter.clipToOutline = true
        } else {
            binding.ivFilter.background = null
            binding.ivFilter.setPadding(0, 0, 0, 0)
            binding.ivFilter.clipToOutline = false
        }
    }

    fun showHighlightedText(text: String, highlight: String?) {
        // Only the first occurrence of the highlight is coloured.
        if (highlight != null && text.contains(highlight)) {
            val spannable = SpannableString(text)
            val start = text.indexOf(highlight)
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFD76A")),
                start,
                start + highlight.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvScanResult.text = spannable
        } else {
            binding.tvScanResult.text = text
        }
        binding.tvScanResult.visibility = View.VISIBLE
    }

    fun setPreviewRatio(ratioType: RatioType) {
        previewRatio = ratioType.name
        binding.ivRatio.setImageResource(getRatioIcon(ratioType))

        // 遮罩过渡到新比例
        val maskView = binding.cameraMaskView
        val ratio = ratioType.ratio
        maskView.ratioAnimator?.cancel()
        // Any running transition is cancelled, and the new one starts from the mask's current
        // ratio, so quick taps do not jump.
        maskView.startRatio = maskView.currentRatio
        maskView.targetRatio = ratio
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300L
        animator.addUpdateListener(MaskRatioUpdateListener(maskView, 0))
        animator.start()
        maskView.ratioAnimator = animator

        cameraService?.setAspectRatio(ratioType)

        val containerWidth = binding.previewContainer.measuredWidth
        val containerHeight = binding.previewContainer.measuredHeight
        if (containerWidth != 0 && containerHeight != 0) {
            // The width is the container minus 12dp on each side. The height follows from the
            // ratio, and if it would not fit, the height is used instead. With a 1080x1920
            // container, density 3 and ratio 0.75, the size is 1008x1344.
            val targetWidth = containerWidth - dpToPx(12) * 2
            val layoutParams = binding.glSurfaceView.layoutParams
            val targetHeight = (targetWidth / ratioType.ratio).toInt()
            if (targetHeight <= containerHeight) {
                layoutParams.width = targetWidth
                layoutParams.height = targetHeight
            } else {
                layoutParams.width = (ratioType.ratio * containerHeight).toInt()
                layoutParams.height = containerHeight
            }
            binding.glSurfaceView.layoutParams = layoutParams
            // The ratio is persisted only once the size has been applied. An unmeasured container
            // retries after layout.
            MMKVUtil.putString("PREVIEW_RATIO", ratioType.name)
            return
        }
        // 布局尚未测量，等待后再设置
        binding.glSurfaceView.post(androidx.camera.core.impl.utils.a_2(20, this, ratioType))
    }

    /**
     * Every zoom change goes through this clamp, so zoomRatio always stays within
     * minZoomRatio..maxZoomRatio.
     */
    fun setZoom(zoom: Float) {
        val clamped = zoom.coerceIn(minZoomRatio, maxZoomRatio)
        zoomRatio = clamped
        cameraService?.setZoomRatio(clamped)
        updateZoomButtons(clamped)
    }

    fun showZoomDial() {
        // Does nothing while the dial is already shown. Otherwise it swaps out the preset buttons,
        // fades the dial in and schedules its hide.
        if (binding.zoomDialView.visibility == View.VISIBLE) return
        binding.rgZoomRatio.visibility = View.GONE
        binding.zoomDialView.visibility = View.VISIBLE
        binding.zoomDialView.alpha = 0f
        binding.zoomDialView.animate().alpha(1f).setDuration(200).start()
        scheduleHideZoomDial()
    }
}

private fun CameraFragment.showPrivacyDialog(
    activity: FragmentActivity,
    PREFS: MMKVUtil,
    onAgree: () -> Unit,
) {
    val binding = DialogPermissionExplanationBinding.inflate(activity.layoutInflater)
    binding.ivIcon.setImageResource(R.drawable.ic_camera)

    binding.tvTitle.text = "相机权限说明"
    binding.tvContent.text =
        "为了您能使用相机拍照功能，我们需要申请相机权限。\n\n该权限仅用于：\n• 拍照功能\n• 预览相机画面"

    // The dialog cannot be cancelled, so the confirm button is the only way forward. The flag is
    // stored before onAgree runs.
    val dialog = AlertDialog.Builder(activity).setView(binding.root).setCancelable(false).create()
    dialog.show()

    // 设置对话框宽度为300dp
    dialog.window?.run {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        attributes?.run {
            // 300dp, for example 900px at density 3.
            width = (activity.resources.displayMetrics.density * 300).toInt()
        }
        setAttributes(attributes)
    }
    binding.btnConfirm.setOnClickListener {
        PREFS.putBoolean("CAMERA_PERMISSION_EXPLAINED", true)
        dialog.dismiss()
        onAgree()
    }
}

fun applyExif(exif: ExifInterface, attributes: Map<String, String>, location: Location?) {
    for ((key, value) in attributes) {
        exif.setAttribute(key, value)
    }
    // Written after the caller's attributes, so any orientation passed in is overridden with 1.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
    if (location != null) {
        exif.setGpsInfo(location)
    }
}

// 居中裁剪到指定宽高比
fun cropToRatio(bitmap: Bitmap, ratio: Float): Bitmap {
    // Centre crop to width/height equal to ratio. A difference under 0.01 counts as a match and
    // returns the input unchanged.
    val currentRatio = bitmap.width.toFloat() / bitmap.height
    if (abs(currentRatio - ratio) < 0.01f) return bitmap
    val (cropWidth, cropHeight) = if (currentRatio > ratio) {
        // For example, a 4000x3000 bitmap with ratio 0.75 becomes 2250x3000, starting at left 875.
        Pair((bitmap.height * ratio).toInt().coerceAtMost(bitmap.width), bitmap.height)
    } else {
        Pair(bitmap.width, (bitmap.width / ratio).toInt().coerceAtMost(bitmap.height))
    }
    val left = ((bitmap.width - cropWidth) / 2).coerceAtLeast(0)
    val top = ((bitmap.height - cropHeight) / 2).coerceAtLeast(0)
    val cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
    // The input is recycled whenever a new bitmap was produced. Callers must use only the returned
    // bitmap afterwards.
    if (cropped != bitmap) {
        bitmap.recycle()
    }
    return cropped
}

fun loadZoomPresets(lensFacing: Int): List<Float> {
    val stored = MMKVUtil.getString("ZOOM_RATIO_PRESETS_$lensFacing", "")
    // With nothing stored, [1, 2, 3] is used. Entries that do not parse as floats are dropped, so
    // a malformed string can produce an empty list. buildZoomPresets then falls back.
    if (stored.isNullOrEmpty()) return listOf(1f, 2f, 3f)

    return stored.split(",")
        .mapNotNull { it.toFloatOrNull() }
}

fun readExifOrientation(bytes: ByteArray): Int {
    // Any failure while reading the bytes yields 1.
    return runCatching {
        ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
    }.getOrDefault(1)
}

fun getRatioIcon(type: RatioType) = when (type) {
    RatioType.RATIO_3_4 -> R.drawable.ic_ratio_3_4
    // Any other RatioType throws.
    RatioType.RATIO_1_1 -> R.drawable.ic_ratio_1_1
    RatioType.RATIO_9_16 -> R.drawable.ic_ratio_9_16
    else -> throw NoWhenBranchMatchedException()
}

fun buildZoomPresets(
    presets: List<Float>,
    minZoom: Float,
    maxZoom: Float,
): List<Float> {
    // Presets are clamped into the supported range, rounded to a tenth, de-duplicated and sorted.
    // Values outside the range can collapse onto the same end point. For example, [0.5, 0.6] in
    // range 1..10 both become 1.
    val normalized = presets.map { preset ->
        preset.coerceIn(minZoom, maxZoom).roundToTenth()
    }.distinct().sorted()

    // At least two distinct stops are needed for a usable selector.
    if (normalized.size >= 2) return normalized

    // When fewer than two stops remain, the common stops that fall inside the range are merged in.
    // An empty list in range 1..10 becomes [1, 2, 3, 5].
    val supported = listOf(1f, 2f, 3f, 5f)
        .filter { value -> value in minZoom..maxZoom }
        .map { it.roundToTenth() }

    val withSupported = (normalized + supported).distinct().sorted()

    if (withSupported.size >= 2) return withSupported

    // The last resort is min, 1x and max. Range 1..1.5 gives [1, 1.5]. A range of a single value
    // still yields one element.
    return listOf(minZoom.roundToTenth(), 1f.coerceIn(minZoom, maxZoom).roundToTenth(), maxZoom.roundToTenth())
        .distinct().sorted()
}

/**
 * For example, 2.46 becomes 2.5.
 */
fun Float.roundToTenth(): Float = round(this * 10f) / 10f

fun saveBitmapToGallery(
    context: Context,
    bitmap: Bitmap,
    raw: Boolean,
    timestamp: String,
    exifAttributes: Map<String, String>,
): Uri? {
    // The "_1" suffix lets a raw copy share a timestamp with the processed photo without clashing
    // names.
    val fileName = "DOKA_" + timestamp + (if (raw) "_1" else "") + ".jpg"
    return try {
        val location = LocationProvider.getInstance(context).getLastLocation()
        if (Build.VERSION.SDK_INT >= 29) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Doka")
            // A null insert result throws here. The outer catch then turns it into a null return.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            context.contentResolver.openOutputStream(uri)?.use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
            // EXIF is written after the JPEG through a read-write descriptor. An EXIF failure is
            // only logged, and the image is still returned.
            try {
                context.contentResolver.openFileDescriptor(uri, "rw")?.use { descriptor ->
                    val exif = ExifInterface(descriptor.fileDescriptor)
                    applyExif(exif, exifAttributes, location)
                    exif.saveAttributes()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            uri
        } else {
            // Below SDK 29 the file goes straight into the public Pictures folder. A media scan is
            // then needed so the gallery lists it.
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doka")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, fileName)
            FileOutputStream(file).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
            try {
                val exif = ExifInterface(file.absolutePath)
                applyExif(exif, exifAttributes, location)
                exif.saveAttributes()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
            Uri.fromFile(file)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun saveJpegToGallery(context: Context, timestamp: String, bytes: ByteArray): Uri? {
    val fileName = "DOKA_$timestamp.jpg"
    return try {
        val location = LocationProvider.getInstance(context).getLastLocation()
        if (Build.VERSION.SDK_INT >= 29) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Doka")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            // The bytes are written unchanged, so any EXIF they already carry is kept. GPS is
            // added only when a last location is known.
            context.contentResolver.openOutputStream(uri)?.use { stream ->
                stream.write(bytes)
            }
            if (location != null) {
                try {
                    context.contentResolver.openFileDescriptor(uri, "rw")?.use { descriptor ->
                        val exif = ExifInterface(descriptor.fileDescriptor)
                        exif.setGpsInfo(location)
                        exif.saveAttributes()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            uri
        } else {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doka")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, fileName)
            FileOutputStream(file).use { stream ->
                stream.write(bytes)
            }
            if (location != null) {
                try {
                    val exif = ExifInterface(file.absolutePath)
                    exif.setGpsInfo(location)
                    exif.saveAttributes()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
            Uri.fromFile(file)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
