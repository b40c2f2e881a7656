/*
 * Runs the camera screen. It opens a camera service from CameraFactory and shows its preview on a
 * GL surface whose renderer applies a LUT filter at a chosen intensity. Zoom range, preview ratio,
 * grid, flash, filter and option choices are kept in MMKVUtil, so they survive restarts and lens
 * switches. The lifecycle sets the order of work: onViewCreated wires listeners and asks for
 * permission, onResume re-registers sensors and rebinds the surface, onPause closes the camera,
 * and onDestroy frees native and bitmap memory. A scan mode can turn analysis frames into rotated
 * grayscale OpenCV mats and upload frames, and exitCaptureMode undoes what that mode changed.
 * Top-level helpers crop bitmaps, build zoom preset lists and write JPEGs with EXIF and GPS data
 * to the shared Pictures collection.
 */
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
import app.ui.EmptyFragment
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
import app.location.LocationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import app.camera.config.ApiServiceInitializer
import app.camera.config.toRequestBody
import app.camera.extension.OrientationListener
import app.camera.extension.PointSmoother
import app.camera.options.CameraOption
import app.camera.options.CameraOptions
import app.camera.options.FilterItem
import app.camera.options.FilterType
import app.res.DimenResources
import app.res.DrawableResources
import app.res.LayoutIds
import app.res.ViewIds
import com.obrilix.doka.http.ApiCallbackHandler
import doka.ui.MultiAnimatorUpdateListener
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
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round

/**
 * Helper objects such as ActionClickListener, DelayedCameraTask and DispatchRunnable receive this
 * fragment plus an integer selector, so the fields and methods they touch are public. The lint
 * suppression covers touch listeners set directly on views.
 */
@SuppressLint("ClickableViewAccessibility")
class CameraFragment : EmptyFragment() {

    // 相机摄像头方向（0 为后置，1 为前置），恢复上次选择的镜头
    var lensFacing = MMKVUtil.getInt("LENS_FACING", 0)

    /**
     * Cancelled in onDestroy. MainScope pairs the main dispatcher with a supervisor job, so a
     * failing child does not cancel its siblings.
     */
    var scope: CoroutineScope = MainScope()
    /**
     * Each ORB detection keeps at most 800 keypoints.
     */
    val orb: ORB = ORB.create(800)
    /**
     * Hamming distance suits ORB's binary descriptors. Cross-checking is off, so matches are
     * one-directional.
     */
    val matcher: BFMatcher = BFMatcher.create(Core.NORM_HAMMING, false)
    val pointSmoother = PointSmoother()
    val centerDistanceThreshold: Float = 50f
    /**
     * Holds bitmaps in insertion order. onDestroy recycles every entry that is not already
     * recycled and then clears the map.
     */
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
    /**
     * Read back, together with savedFilterSwitch, only by exitCaptureMode, and only while
     * restoreFilterPending is true.
     */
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
     * These initialisers read lensFacing, so they must stay declared after it. They start from the
     * stored range of the lens used last.
     */
    var maxZoomRatio = MMKVUtil.getFloat("MAX_ZOOM_RATIO_$lensFacing", 10f)
    /**
     * loadZoomPresets returns 1, 2 and 3 when nothing is stored. updateZoomButtons re-normalises
     * the list against the current range on every call.
     */
    var zoomPresets: List<Float> = loadZoomPresets(lensFacing)

    /**
     * The adapter shares the CameraOptions.options list. openCamera and onResume change the items'
     * selected flags in place, and onResume then calls notifyDataSetChanged.
     */
    val optionAdapter = CameraOptionAdapter(LayoutIds.layout_camera_option_item, CameraOptions.options)

    // ========== 滤镜控制 ==========
    // 当前滤镜列表
    val filters = FilterItem.values().toList()

    // 当前滤镜系列
    var filterSeries = FilterType.F_SERIES

    // 每个滤镜系列第一张缩略图在滤镜列表中的横向位置（seriesId -> left）
    val seriesOffsets = HashMap<Int, Int>()

    // 当前使用的相机扩展模式
    var enabledExtensionMode: CameraExtensionMode? = CameraExtensionPrefs.enabledMode

    /**
     * Posted by scheduleHideExposure on mainHandler. It is removed in onDestroyView, and
     * releaseFrames also drops it by clearing all of mainHandler's messages.
     */
    val hideExposureRunnable = DelayedCameraTask(this, 0)
    /**
     * releaseFrames calls removeCallbacksAndMessages(null) on this handler, which discards every
     * pending post, not just its own.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted on zoomDialView rather than on mainHandler, so clearing mainHandler does not cancel
     * it.
     */
    val hideZoomDialRunnable = DelayedCameraTask(this, 1)
    val resultCache = LinkedHashMap<String, Any>()

    // 相机方向传感器的角度
    var sensorOrientation: Int = 0

    // ========== 相机扩展模式 ==========
    /** 退出拍照模式时待保存的相机扩展模式 */
    var extensionMode: CameraExtensionMode? = null

    // ---------- 摄像头曝光管理 ----------
    var exposureCompensation: Int = 0
    /**
     * Both bounds stay 0 until refreshCameraCapabilities reads them from the service. Equal bounds
     * make updateExposureSlider centre and disable the slider.
     */
    var minExposureCompensation: Int = 0
    var maxExposureCompensation: Int = 0
    /**
     * True only while updateExposureSlider sets the progress programmatically.
     */
    var updatingExposureSlider = false
    /**
     * True only while updateZoomButtons checks a preset button programmatically.
     */
    var updatingZoomButtons = false

    // 为 true 时 onResume() 重新读取各控件状态
    var settingsReloadPending = false

    // 是否开启帧分析模式
    var frameAnalysisEnabled = false

    // 拍照时的覆盖层
    var overlayView: FrameLayout? = null
    /**
     * resetCaptureOverlay cancels and clears this animator and also resets the filter icon's scale
     * to 1.
     */
    var filterIconPulseAnimator: ObjectAnimator? = null

    /**
     * Released and nulled in onDestroy. After the first setupRenderer call, later calls re-post
     * this texture instead of reinstalling the callback.
     */
    var previewTexture: SurfaceTexture? = null
    /**
     * Makes the first setupRenderer call install the frame-size callback and every later call only
     * rebind the stored texture.
     */
    var rendererBound = false
    /**
     * Assigned in onCreateView and never cleared here. Reading binding earlier throws, which is
     * why exitCaptureMode checks _binding before restarting the camera.
     */
    var _binding: FragmentCameraBinding? = null
    val binding get() = _binding!!
    /**
     * Null until openCamera runs, after restartCamera, or when the factory yields nothing, so
     * every call on it is a safe call.
     */
    var cameraService: ICameraService? = null
    /**
     * The listener's registered flag keeps onPause, onResume and onDestroy from registering it
     * twice or unregistering it when it is not registered.
     */
    var sensorListener: OrientationListener? = null
    var orientationListener: DeviceOrientationListener? = null
    var filterBinding: LayoutCameraFilterBinding? = null
    var popupWindow: PopupWindow? = null
    var scanJob: Job? = null
    var scanResult: ScanResp? = null

    /**
     * The four template fields are volatile so a write made on one thread is visible to another.
     * releaseFrames releases the Mats, recycles the bitmap and nulls each field.
     */
    @Volatile
    var templateGray: Mat? = null

    @Volatile
    var templateKeyPoints: MatOfKeyPoint? = null

    @Volatile
    var templateDescriptors: Mat? = null

    @Volatile
    var templateBitmap: Bitmap? = null

    /**
     * Sent with each uploadFrame request and reset to 0 by exitCaptureMode.
     */
    var frameIndex = 0
    /**
     * exitCaptureMode clears loading, recognizing, zoomEffectStarted and locked. recognizing also
     * blocks a second recognizeScene call while the first is in progress.
     */
    var loading = false
    var recognizing = false
    var zoomEffectStarted = false
    var locked = false
    // Set once the AI template is loaded; frames are matched against it until the mapping zooms in.
    var templateMatching = false
    var scrollingToSeries = false
    var uploading = false

    /** 把相机帧转换为按设备方向旋转后的灰度图 */
    fun convertFrameToGray(frame: ICameraService.CameraFrame): Mat {
        // Throws if the frame carries no image, so callers must pass frames that still hold one.
        val image = frame.image!!
        val nv21 = ImageAnalysisUtil.yuv_420_888toNv21(image)
        // NV21 stores a full-height Y plane followed by interleaved chroma at half height, giving
        // one single-channel Mat of height times 1.5 rows. For example, a 640x480 frame becomes
        // 720 rows by 640 columns.
        val yuv = Mat(frame.height + frame.height / 2, frame.width, CvType.CV_8UC1)
        yuv.put(0, 0, nv21)
        val rgba = Mat()
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21)
        var gray = Mat()
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY)
        val rotationDegrees = frame.rotationDegrees
        // Converts the device angle into the complementary rotation. A sensorOrientation of 90
        // gives 270, and 0 gives 0.
        val deviceRotation = (360 - sensorOrientation) % 360
        // With rotationDegrees 90 and deviceRotation 270, the back lens gives (90+270)%360 = 0 and
        // the front lens gives (90-270+360)%360 = 180.
        val rotation = if (lensFacing == 1) {
            (rotationDegrees - deviceRotation + 360) % 360
        } else {
            (rotationDegrees + deviceRotation) % 360
        }
        if (rotation != 0) {
            val rotated = Mat()
            // Only right angles rotate the image. Any other value leaves it unrotated as a copy.
            when (rotation) {
                90 -> Core.rotate(gray, rotated, Core.ROTATE_90_CLOCKWISE)
                180 -> Core.rotate(gray, rotated, Core.ROTATE_180)
                270 -> Core.rotate(gray, rotated, Core.ROTATE_90_COUNTERCLOCKWISE)
                else -> gray.copyTo(rotated)
            }
            // The intermediate Mats are freed here. The returned Mat belongs to the caller, who
            // has to release it.
            gray.release()
            rgba.release()
            yuv.release()
            gray = rotated
        } else {
            // Without rotation, gray itself is returned, so only the YUV and RGBA Mats are freed.
            rgba.release()
            yuv.release()
        }
        return gray
    }

    /**
     * Called from openCamera and onResume. If the renderer is already bound and no texture has
     * been stored yet, nothing happens.
     */
    fun setupRenderer() {
        if (!rendererBound) {
            binding.glSurfaceView.renderer.frameSizeCallback = SurfaceTextureHandler(this)
            rendererBound = true
        } else {
            // Surface 已创建，直接重新绑定
            previewTexture?.let { texture ->
                Handler(Looper.getMainLooper()).post(DispatchRunnable(19, this, texture))
            }
        }
    }

    // 拍照重置遮罩方法
    fun resetCaptureOverlay() {
        // Runs from exitCaptureMode and onDestroyView. It is fine to call with no overlay, because
        // every step tolerates the absent state.
        setFilterButtonHighlighted(false)
        filterIconPulseAnimator?.cancel()
        filterIconPulseAnimator = null
        binding.ivFilter.scaleX = 1f
        binding.ivFilter.scaleY = 1f

        // The overlay's tag may hold an Animator. It is cancelled before the view is detached from
        // its parent.
        overlayView?.let { oldOverlay ->
            (oldOverlay.tag as? Animator)?.cancel()
            (oldOverlay.parent as? ViewGroup)?.removeView(oldOverlay)
        }
        overlayView = null
        binding.previewGlowBorder.visibility = View.GONE
    }

    // 读取相机的缩放与曝光范围并同步到界面
    fun refreshCameraCapabilities() {
        // Does nothing without a camera service. The ranges are saved per lens key so the field
        // initialisers and restartCamera can start from them later.
        val service = cameraService ?: return
        minZoomRatio = service.minZoomRatio
        maxZoomRatio = service.maxZoomRatio
        zoomPresets = buildZoomPresets(service.zoomRatioPresets, minZoomRatio, maxZoomRatio)
        MMKVUtil.putFloat("MIN_ZOOM_RATIO_$lensFacing", minZoomRatio)
        MMKVUtil.putFloat("MAX_ZOOM_RATIO_$lensFacing", maxZoomRatio)
        MMKVUtil.putString("ZOOM_RATIO_PRESETS_$lensFacing", zoomPresets.joinToString(","))
        // The current zoom and exposure are clamped into the new ranges and pushed back to the
        // service. A zoom of 5 with a maximum of 4 becomes 4.
        zoomRatio = zoomRatio.coerceIn(minZoomRatio, maxZoomRatio)
        service.setZoomRatio(zoomRatio)
        updateZoomButtons(zoomRatio)
        minExposureCompensation = service.minExposureCompensation
        maxExposureCompensation = service.maxExposureCompensation
        exposureCompensation = exposureCompensation.coerceIn(minExposureCompensation, maxExposureCompensation)
        service.setExposureCompensation(exposureCompensation)
        updateExposureSlider()
    }

    /**
     * Maps exposure to a 0–100 slider. With a range of -4..4 and an exposure of 2, progress is
     * 6/8*100 = 75. Equal bounds skip the division and show 50.
     */
    fun updateExposureSlider() {
        updatingExposureSlider = true
        val progress = if (maxExposureCompensation == minExposureCompensation) {
            50
        } else {
            ((exposureCompensation - minExposureCompensation).toFloat() /
                    (maxExposureCompensation - minExposureCompensation) * 100f).toInt().coerceIn(0, 100)
        }
        binding.seekbarExposure.setProgress(progress)
        updatingExposureSlider = false
        binding.seekbarExposure.isEnabled = maxExposureCompensation != minExposureCompensation
        binding.seekbarExposure.alpha = if (binding.seekbarExposure.isEnabled) 1.0f else 0.5f
    }

    /**
     * One animator spins the capture button a full turn per second without end. That same instance
     * goes to the UI-thread runnable and to the capture callback, together with the application
     * context.
     */
    fun takePhoto() {
        val animator = ObjectAnimator.ofFloat(binding.ivCapture, View.ROTATION, 0f, 360f)
        animator.duration = 1000L
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        val applicationContext = requireContext().applicationContext
        requireActivity().runOnUiThread(CaptureLoadingRunnable(this, animator))
        cameraService?.takePicture(PhotoCaptureLauncher(this, animator, applicationContext))
    }

    /**
     * The recognizing flag rejects overlapping requests. Without a service it is cleared at once,
     * a toast is shown and capture mode is left.
     */
    fun recognizeScene() {
        if (recognizing) return
        recognizing = true
        val service = cameraService
        if (service != null) {
            service.takePicture(PhotoCaptureUiCallback(this))
        } else {
            recognizing = false
            ToastUtil.show("识别场景失败 2")
            exitCaptureMode()
        }
    }

    /**
     * Every child of categoryContainer must be a TextView tagged with an Int series id, and
     * filterBinding must already be inflated.
     */
    fun updateSeriesTabs() {
        val childCount = filterBinding!!.categoryContainer.childCount
        for (i in 0 until childCount) {
            val view = filterBinding!!.categoryContainer.getChildAt(i) as TextView
            val seriesId = view.tag as Int
            if (filterSeries.id == seriesId) {
                view.setTextColor(Color.BLACK)
                view.background = ContextCompat.getDrawable(requireContext(), DrawableResources.shape_ffffffff_fill_20)
            } else {
                view.setTextColor(Color.WHITE)
                view.background = null
            }
        }
    }

    // 点击系列标签：切换系列并把滤镜列表滚动到该系列的第一张缩略图
    fun checkedCategoryAt(type: FilterType) {
        filterSeries = type
        // scrollingToSeries keeps the scroll listener from re-picking the series until the scroll lands.
        scrollingToSeries = true
        updateSeriesTabs()
        // Scrolls to 0 when no offset has been recorded yet for that series.
        filterBinding!!.svFilter.smoothScrollTo(seriesOffsets[type.id] ?: 0, 0)
    }

    /**
     * Does nothing until the filter panel exists. Thumbnails are ImageViews tagged with their
     * filter index, and at most the one matching filterIndex is selected while the filter is on.
     */
    fun updateFilterPanel() {
        val panel = filterBinding ?: return
        val group = panel.filterContainer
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
                // Intensity uses the 0–100 scale of FilterItem, the same scale applyFilter divides
                // by 100.
                seekbar.seekBar.progress = filter.intensity
            }
        } else {
            seekbar.visibility = View.GONE
        }
    }

    /**
     * Keeps the preset row and the zoom dial consistent with one zoom value. Callers include
     * setZoom and refreshCameraCapabilities.
     */
    fun updateZoomButtons(zoom: Float) {
        // 前置摄像头不显示缩放按钮
        if (lensFacing == 1) {
            binding.rgZoomRatio.visibility = View.GONE
            binding.zoomDialView.visibility = View.GONE
            return
        }
        // The preset row and the dial are mutually exclusive: the row shows only while the dial
        // does not.
        binding.rgZoomRatio.visibility =
            if (binding.zoomDialView.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        // Re-normalising on each call clamps stored presets to the current lens range and stores
        // the result back.
        val presets = buildZoomPresets(zoomPresets, minZoomRatio, maxZoomRatio)
        zoomPresets = presets
        val group = binding.rgZoomRatio
        // Buttons are rebuilt only when the count changes. Otherwise the existing buttons are just
        // relabelled. All of them share one touch listener, which holds its own drag state in the
        // Ref holders.
        if (group.childCount != presets.size) {
            group.removeAllViews()
            val context = requireContext()
            val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
            val touchListener = ZoomDialTouchListener(
                kotlin.jvm.internal.Ref.FloatRef(),
                kotlin.jvm.internal.Ref.FloatRef(),
                kotlin.jvm.internal.Ref.BooleanRef(),
                kotlin.jvm.internal.Ref.BooleanRef(),
                kotlin.jvm.internal.Ref.ObjectRef(),
                this,
                touchSlop,
            )
            for (i in presets.indices) {
                val button = AppCompatRadioButton(context)
                button.layoutParams = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                button.setBackgroundResource(DrawableResources.selector_zoom_bg)
                button.buttonDrawable = null
                button.gravity = Gravity.CENTER
                // 36dp rounded to the nearest pixel. At density 2.75 that is 99.5, truncated to
                // 99.
                button.minWidth = (button.resources.displayMetrics.density * 36f + 0.5f).toInt()
                button.setTextColor(Color.parseColor("#FFEEEEEE"))
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.resources.getDimension(DimenResources.h3))
                button.id = View.generateViewId()
                button.setOnTouchListener(touchListener)
                group.addView(button)
            }
        }
        // An empty list leaves the row cleared, with no selection and no dial update.
        if (presets.isEmpty()) return

        // 当前缩放所在的预设区间
        var selectedIndex = 0
        // Picks the last preset not above the zoom. For presets [1,2,3], a zoom of 2.5 selects
        // index 1, and a zoom of 0.8 stays at index 0.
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
            val rounded = value.roundToTenth()
            val whole = rounded.toInt()
            // Whole values drop the decimal, so 2.0 reads "2x" and 2.5 reads "2.5x".
            button.text = if (abs(rounded - whole) < 0.05f) "${whole}x" else String.format("%.1fx", rounded)
        }

        updatingZoomButtons = true
        (group.getChildAt(selectedIndex) as? AppCompatRadioButton)?.isChecked = true
        updatingZoomButtons = false

        // The dial needs at least two presets. It also gets the maximum zoom and, when the maximum
        // reaches 10, a 10 mark. Presets [1,2,3] with a maximum of 8 give [1,2,3,8]; with a
        // maximum of 15 they give [1,2,3,10,15].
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

    /**
     * Sends one JPEG as a multipart request. The extra parts are a fixed "scenery" value, an
     * orientation label ("shu" for 90 or 270 degrees, "heng" for 0 or 180), the frame index, the
     * zoom, the AI filter flag from MMKVUtil and the timestamp, which also names the file. The
     * call is queued asynchronously, and its result goes through ApiCallbackHandler wrapping
     * PermissionResultHandler(this, 3).
     */
    fun uploadFrame(bytes: ByteArray, rotation: Int) {
        val orientation = if (rotation % 180 != 0) "shu" else "heng"
        val aiFilter = if (MMKVUtil.getBoolean("AI_FILTER_ENABLED", false)) "on" else "off"
        val timestamp = System.currentTimeMillis()
        val fileName = "frame_$timestamp.jpg"
        val index = frameIndex
        val zoom = zoomRatio
        val callback = PermissionResultHandler(this, 3)
        val service = ApiServiceInitializer.ApiService
        val body = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
        service.uploadFrame(
            MultipartBody.Part.createFormData("file", fileName, body),
            "scenery".toRequestBody(),
            orientation.toRequestBody(),
            index.toString().toRequestBody(),
            zoom.toString().toRequestBody(),
            aiFilter.toRequestBody(),
            timestamp.toString().toRequestBody(),
        ).enqueue(ApiCallbackHandler(callback, 7))
    }

    fun updateAnalysis() {
        // The analysis switch and the frame callback both follow frameAnalysisEnabled. The
        // callback is removed when the panel is hidden.
        cameraService?.setAnalysisEnabled(frameAnalysisEnabled)
        cameraService?.setFrameCallback(if (frameAnalysisEnabled) FrameAnalyzer(this) else null)
    }

    /**
     * i must be a valid index into filters, or the lookup throws. The choice is applied to the
     * renderer and the panel only; nothing is written to MMKVUtil here.
     */
    fun applyFilter(i: Int) {
        filterSwitch = true
        filterIndex = i
        val filter = filters[i]

        // 应用到渲染器
        binding.glSurfaceView.renderer.setIntensity(filter.intensity / 100f)

        // 应用到渲染器
        binding.glSurfaceView.renderer.pendingLutAsset = filter.lut

        // 更新主要拍照页面入口按钮图标
        binding.ivFilter.setImageResource(filter.headerIconRes)
        // 只刷新过滤面板的UI显示
        updateFilterPanel()
    }

    // 通用状态复位
    fun exitCaptureMode() {
        hideOptionCard()
        binding.tvAiScanHud.visibility = View.GONE
        binding.tvAiFilterTip.visibility = View.GONE
        resetCaptureOverlay()

        // 需要恢复滤镜时：还原滤镜开关与索引，并重新渲染生效
        run {
            if (restoreFilterPending) {
                restoreFilterPending = false
                filterSwitch = savedFilterSwitch
                filterIndex = savedFilterIndex
                MMKVUtil.putBoolean("FILTER_SWITCH", filterSwitch)
                MMKVUtil.putInt("FILTER_INDEX", filterIndex)
                if (filterSwitch && filterIndex >= 0 && filterIndex < filters.size) {
                    val filter = filters[filterIndex]
                    // 应用到渲染器
                    binding.glSurfaceView.renderer.setIntensity(filter.intensity / 100f)

                    // 应用到渲染器
                    binding.glSurfaceView.renderer.pendingLutAsset = filter.lut

                    // 更新主要拍照页面入口按钮图标
                    binding.ivFilter.setImageResource(filter.headerIconRes)
                } else {
                    // 如果滤镜开关为关闭或索引无效，应用"默认"滤镜
                    binding.glSurfaceView.renderer.setIntensity(0f)

                    // 应用到渲染器
                    binding.glSurfaceView.renderer.pendingLutAsset = null

                    // 更新主要拍照页面入口按钮图标
                    binding.ivFilter.setImageResource(DrawableResources.ic_no_filter_header)
                }
                updateFilterPanel()
            }
        }
        // Reset so the next scan numbers its uploads from 0 again.
        frameIndex = 0

        binding.llAiScanCancel.visibility = View.GONE
        binding.llAiScanToggle.visibility = View.VISIBLE
        binding.llAiScanToggle.isClickable = true
        binding.llAiScanAction.visibility = View.GONE
        binding.ivAiScanState.visibility = View.GONE
        binding.ivLensFacing.visibility = View.VISIBLE
        // 恢复快捷工具条约束
        val cs = ConstraintSet().apply {
            clone(binding.cameraOptionFixed)
            connect(ViewIds.ivRatio, ConstraintSet.START, ViewIds.cof1, ConstraintSet.START)
            connect(ViewIds.ivRatio, ConstraintSet.END, ViewIds.cof2, ConstraintSet.START)
        }
        cs.applyTo(binding.cameraOptionFixed)

        // 设置基本状态
        binding.overlay.overlayEnabled = false
        binding.scanAnimationView.visibility = View.GONE
        binding.ivRatio.isClickable = true
        binding.ivLensFacing.isClickable = true
        binding.ivRatio.alpha = 1f
        binding.ivLensFacing.alpha = 1f
        binding.scanAnimationView.cancelAnimation()
        loading = false
        recognizing = false
        zoomEffectStarted = false
        locked = false
        // 清空内存
        releaseFrames()

        // 重置缩放状态到原默认大小
        setZoom(1f)

        // A pending extension mode is persisted. If the view exists the camera restarts to apply
        // it; otherwise only enabledExtensionMode is updated, so onResume sees no change. Without
        // a pending mode, updateAnalysis runs with analysis now off and removes the frame
        // callback.
        val appliedMode = extensionMode
        frameAnalysisEnabled = false
        extensionMode = null
        if (appliedMode != null) {
            CameraExtensionPrefs.enabledMode = appliedMode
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

    /**
     * Repeat calls find nulls and skip them. Clearing mainHandler also discards a pending
     * exposure-hide post.
     */
    fun releaseFrames() {
        templateGray?.release(); templateGray = null
        templateDescriptors?.release(); templateDescriptors = null
        templateKeyPoints?.release(); templateKeyPoints = null
        templateBitmap?.recycle()
        templateBitmap = null
        binding.overlay.apply {
            // 清除各类遮罩状态和内容
            mappedCenter = null
            showMapping = false
            active = false
            // 取消动画任务
            animator?.cancel()
            mainHandler.removeCallbacksAndMessages(null)
            // 执行刷新
            postInvalidateOnAnimation()
        }
    }

    fun hideOptionCard() {
        binding.cameraOptionFloat.cardView.visibility = View.GONE
    }

    /**
     * Truncates rather than rounds. At density 2.75, 12dp gives 33 and 1dp gives 2.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Does nothing unless the dial is visible. It fades out over 200 ms and then runs
     * DelayedCameraTask(this, 2).
     */
    fun hideZoomDial() {
        if (binding.zoomDialView.visibility == View.VISIBLE) {
            binding.zoomDialView.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(DelayedCameraTask(this, 2))
                .start()
        }
    }

    // 打开相机
    fun openCamera() {
        // Any previous service is closed before the factory creates a new one. A null result
        // leaves the listeners unset and later calls become no-ops.
        cameraService?.closeCamera()
        cameraService = CameraFactory.createCameraService(requireContext())?.apply {
            initialize()
            setOnResolutionSelectedListener(ResolutionListener(this@CameraFragment))
            setOnCameraOpenedListener(CameraOpenedListener(this@CameraFragment))
        }

        binding.glSurfaceView.renderer.cameraView = binding.glSurfaceView

        val items = CameraOptions.options
        // Indices 0 to 3 of CameraOptions.options are taken as flash, touch shot, gradient and
        // save-raw, in that order.
        items[0].selected = flashEnabled
        items[1].selected = touchShotEnabled
        items[2].selected = gradientEnabled
        // 确保saveRawEnabled与filterSwitch的关系
        saveRawEnabled = saveRawEnabled && filterSwitch
        MMKVUtil.putBoolean("SAVE_RAW", saveRawEnabled)
        // 更新optionAdapter中保存原图的选择状态
        items[3].selected = saveRawEnabled

        // 场景识别状态
        binding.cameraLevelGaugeView.visibility = if (gradientEnabled) View.VISIBLE else View.GONE

        // 九宫格状态
        binding.nineGridView.visibility = if (nineGridEnabled) View.VISIBLE else View.GONE
        binding.ivNineGrid.isSelected = nineGridEnabled

        // 恢复预览比例（使用持久化的previewRatio状态）
        val ratioType = RatioType.valueOf(previewRatio!!)
        binding.ivRatio.setImageResource(getRatioIcon(ratioType))
        setPreviewRatio(ratioType)

        if (frameAnalysisEnabled) {
            binding.llAiScanToggle.visibility = View.GONE
            binding.llAiScanCancel.visibility = View.VISIBLE
        } else {
            // The scan toggle appears only for the back lens (lensFacing 0).
            binding.llAiScanToggle.visibility = if (lensFacing != 0) View.GONE else View.VISIBLE
            binding.llAiScanCancel.visibility = View.GONE
        }

        // 恢复滤镜状态
        if (filterSwitch && filterIndex >= 0 && filterIndex < filters.size) {
            val filter = filters[filterIndex]
            // 应用到渲染器
            binding.glSurfaceView.renderer.pendingLutAsset = filter.lut
            // 设置滤镜度
            binding.glSurfaceView.renderer.setIntensity(filter.intensity / 100f)
            // 更新主要拍照页面入口按钮图标
            binding.ivFilter.setImageResource(filter.headerIconRes)
            setupRenderer()
            enabledExtensionMode = CameraExtensionPrefs.enabledMode
            return
        }
        // 如果滤镜开关为关闭或索引无效，应用"默认"滤镜
        binding.glSurfaceView.renderer.pendingLutAsset = null
        // 设置滤镜度
        binding.glSurfaceView.renderer.setIntensity(0f)
        // 更新主要拍照页面入口按钮图标
        binding.ivFilter.setImageResource(DrawableResources.ic_no_filter_header)
        setupRenderer()
        enabledExtensionMode = CameraExtensionPrefs.enabledMode
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The pending extension mode is persisted before teardown. Then the coroutine scope, both
     * listeners, the camera, the preview texture and every cached bitmap are shut down or freed in
     * turn.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 销毁时将待保存的扩展模式写入 CameraExtensionPrefs
        extensionMode?.let { mode ->
            CameraExtensionPrefs.enabledMode = mode
        }
        scope.cancel()
        orientationListener?.disable()
        sensorListener?.let { listener ->
            if (listener.registered) {
                listener.sensorManager.unregisterListener(listener)
                listener.registered = false
            }
        }
        cameraService?.closeCamera()
        previewTexture?.release()
        previewTexture = null
        bitmapCache.values.forEach { if (!it.isRecycled) it.recycle() }
        bitmapCache.clear()
        releaseFrames()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resetCaptureOverlay()
        // Stops a pending exposure-hide post from firing after the view is gone.
        mainHandler.removeCallbacks(hideExposureRunnable)
    }

    /**
     * The camera is closed on every pause, and the orientation listener and sensor are detached
     * until onResume.
     */
    override fun onPause() {
        super.onPause()
        orientationListener?.disable()
        sensorListener?.let { listener ->
            if (listener.registered) {
                listener.sensorManager.unregisterListener(listener)
                listener.registered = false
            }
        }
        cameraService?.closeCamera()
    }

    /**
     * The sensor is re-registered only if the listener found one, at game-rate delivery. The
     * settings reload and the surface rebind below run only while settingsReloadPending is true.
     */
    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
        sensorListener?.let { listener ->
            if (!listener.registered) {
                val sensor = listener.sensor
                if (sensor != null) {
                    listener.sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
                    listener.registered = true
                }
            }
        }

        if (!settingsReloadPending) return

        // 重新读取所有控件状态
        nineGridEnabled = MMKVUtil.getBoolean("NINE_GRID", false)
        flashEnabled = MMKVUtil.getBoolean("FLASH", false)
        touchShotEnabled = MMKVUtil.getBoolean("TOUCH_SHOT", false)
        gradientEnabled = MMKVUtil.getBoolean("GRADIENT", false)
        saveRawEnabled = MMKVUtil.getBoolean("SAVE_RAW", false) && filterSwitch
        // 重新设置快捷工具条选中状态
        CameraOptions.options.find { it.type == CameraOption.FLASH }?.selected = flashEnabled
        CameraOptions.options.find { it.type == CameraOption.TOUCH_SHOT }?.selected = touchShotEnabled
        CameraOptions.options.find { it.type == CameraOption.GRADIENT }?.selected = gradientEnabled
        CameraOptions.options.find { it.type == CameraOption.SAVE_RAW }?.selected = saveRawEnabled
        // 重新显示/隐藏场景识别界面
        binding.cameraLevelGaugeView.visibility = if (gradientEnabled) View.VISIBLE else View.GONE
        // 重新显示/隐藏九宫格
        binding.nineGridView.visibility = if (nineGridEnabled) View.VISIBLE else View.GONE
        binding.ivNineGrid.isSelected = nineGridEnabled
        if (frameAnalysisEnabled) {
            binding.llAiScanToggle.visibility = View.GONE
            binding.llAiScanCancel.visibility = View.VISIBLE
        } else {
            binding.llAiScanToggle.visibility = if (lensFacing != 0) View.GONE else View.VISIBLE
            binding.llAiScanCancel.visibility = View.GONE
        }
        // 重新启用闪光灯状态
        cameraService?.setFlashEnabled(flashEnabled)
        optionAdapter.notifyDataSetChanged()

        // 如果从设置页面返回，检查扩展模式是否改变
        val newEnabledMode = CameraExtensionPrefs.enabledMode
        // A changed extension mode makes CameraXService restart completely. Any other service just
        // records the mode and rebinds the surface.
        if (newEnabledMode != enabledExtensionMode) {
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

    /**
     * Zoom and exposure survive recreation under these two keys. onViewStateRestored reads them
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putFloat("zoomState", zoomRatio)
        outState.putInt("exposureState", exposureCompensation)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // setZoom clamps to the range known at that moment, which may still be the stored
            // range for the lens.
            setZoom(it.getFloat("zoomState", 1.0f)) // 恢复用户缩放
            exposureCompensation = it.getInt("exposureState", 0)
            updateExposureSlider()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // OpenCV has to load before any Mat is created. If loading fails, the fragment throws
        // rather than continuing.
        if (!OpenCVLoader.initDebug()) throw RuntimeException("OpenCV init failed")

        // 相机权限说明弹窗
        val activity = requireActivity()
        // Runs immediately once the explanation has been accepted. Otherwise the dialog's confirm
        // button runs it after saving the flag.
        val requestPermissionAction = FragmentAction(this, 1)
        if (MMKVUtil.getBoolean("CAMERA_PERMISSION_EXPLAINED", false)) {
            requestPermissionAction.invoke()
        } else {
            showPermissionExplanationDialog(activity, MMKVUtil, requestPermissionAction)
        }

        // 相机方向传感器回调
        sensorListener = OrientationListener(requireContext(), PermissionResultHandler(this, 0))
        // 设备方向变化回调
        orientationListener = DeviceOrientationListener(this, requireContext())

        // 手势检测器
        val gestureDetector = GestureDetectorCompat(requireContext(), TapFocusListener(this))
        // 捏合缩放
        val scaleDetector = ScaleGestureDetector(
            requireContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Pinching multiplies the current zoom. A zoom of 2 with a scale factor of 1.1
                // asks for 2.2, which setZoom then clamps.
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    setZoom(zoomRatio * detector.scaleFactor)
                    return true
                }
            })

        // 曝光回调
        binding.seekbarExposure.setOnSeekBarChangeListener(CameraSeekBarListener(this, 0))

        // 点击事件监听
        binding.ivSetting.setOnClickListener(ActionClickListener(this, 6))
        binding.root.setOnClickListener(ActionClickListener(this, 11))
        binding.cameraOptionFloat.cardView.setOnClickListener(ActionClickListener(this, 12))
        binding.cameraOptionFloat.recyclerOptions.setOnClickListener(ActionClickListener(this, 0))

        binding.cameraOptionFloat.recyclerOptions.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.cameraOptionFloat.recyclerOptions.adapter = optionAdapter
        // 设置自定义分隔线
        val dividerColor = Color.parseColor("#33FFFFFF")
        val verticalMargin = dpToPx(1)
        binding.cameraOptionFloat.recyclerOptions.addItemDecoration(
            GridDividerDecoration(dividerColor, verticalMargin, dpToPx(74))
        )
        optionAdapter.setOnItemClickListener(OptionItemClickListener(this))

        // ==== 底部选择工具条事件 ===============
        // 缩放倍数按钮回调
        binding.rgZoomRatio.setOnCheckedChangeListener(ZoomPresetListener(this))
        // ZoomDialView 拖动回调
        binding.zoomDialView.setOnZoomChangedListener(AnimationStepLambda(this, 1))
        // ZoomDialView 松手回调
        binding.zoomDialView.setOnZoomSelectedListener(AnimationStepLambda(this, 2))

        // ==== 预览界面 ===============
        // 预览区域手势检测器
        binding.glSurfaceView.setOnTouchListener(CameraTouchListener(this, scaleDetector, gestureDetector))

        // 九宫格开关
        binding.ivNineGrid.setOnClickListener {
            binding.ivNineGrid.isSelected = !nineGridEnabled
            nineGridEnabled = binding.ivNineGrid.isSelected
            MMKVUtil.putBoolean("NINE_GRID", nineGridEnabled)
            binding.nineGridView.visibility = if (nineGridEnabled) View.VISIBLE else View.GONE
        }

        binding.ivRatio.setOnClickListener(ActionClickListener(this, 2))
        binding.ivLensFacing.setOnClickListener(ActionClickListener(this, 3))
        binding.ivFilter.setOnClickListener(ActionClickListener(this, 7))
        binding.ivCapture.setOnTouchListener(TouchFeedbackListener(this, 1))
        binding.llAiScanToggle.setOnClickListener(ActionClickListener(this, 8))
        binding.llAiScanCancel.setOnClickListener(ActionClickListener(this, 9))
        binding.llAiScanAction.setOnClickListener(ActionClickListener(this, 10))

        // 首次使用引导
        if (!MMKVUtil.getBoolean("HAS_SHOWN_GUIDE", false)) {
            val context = requireContext()
            context.startActivity(Intent(context, GuideActivity::class.java))
        }
    }

    /**
     * Reloads the stored zoom range and presets for the current lens, falling back to 1 and 10,
     * before reopening. That makes a lens switch start from that lens's last known range.
     */
    fun restartCamera() {
        cameraService?.closeCamera()
        cameraService = null
        minZoomRatio = MMKVUtil.getFloat("MIN_ZOOM_RATIO_$lensFacing", 1f)
        maxZoomRatio = MMKVUtil.getFloat("MAX_ZOOM_RATIO_$lensFacing", 10f)
        zoomPresets = loadZoomPresets(lensFacing)
        openCamera()
    }

    // 2秒后隐藏提示
    fun scheduleHideExposure() {
        mainHandler.removeCallbacks(hideExposureRunnable)
        mainHandler.postDelayed(hideExposureRunnable, 2000)
    }

    /**
     * The dial uses its own view's queue and a 3-second countdown, restarted on each call.
     */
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
            // Gradient colour offsets need API 29. On older releases the gloss keeps evenly spaced
            // stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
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

    /**
     * Only the first occurrence of highlight is coloured. For "Found beach scene" with "beach",
     * the span covers 6..11. A null or absent highlight shows plain text, and the HUD becomes
     * visible in every case.
     */
    fun showHighlightedText(text: String, highlight: String?) {
        if (highlight != null && text.contains(highlight)) {
            val spannable = SpannableString(text)
            val start = text.indexOf(highlight)
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFD76A")),
                start,
                start + highlight.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvAiScanHud.text = spannable
        } else {
            binding.tvAiScanHud.text = text
        }
        binding.tvAiScanHud.visibility = View.VISIBLE
    }

    /**
     * Animates the mask from its current ratio to the new one over 300 ms, cancelling any earlier
     * mask animation, and passes the ratio to the camera service.
     */
    fun setPreviewRatio(ratioType: RatioType) {
        previewRatio = ratioType.name
        binding.ivRatio.setImageResource(getRatioIcon(ratioType))

        // 遮罩过渡到新比例
        val maskView = binding.maskView
        val ratio = ratioType.ratio
        maskView.animator?.cancel()
        maskView.startRatio = maskView.aspectRatio
        maskView.targetRatio = ratio
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300L
        animator.addUpdateListener(MultiAnimatorUpdateListener(maskView, 0))
        animator.start()
        maskView.animator = animator

        cameraService?.setAspectRatio(ratioType)

        val containerWidth = binding.clGLSurfaceView.measuredWidth
        val containerHeight = binding.clGLSurfaceView.measuredHeight
        // The surface view's width is the container minus 12dp per side, and its height is that
        // width divided by the ratio, falling back to fitting the height when too tall. In a
        // 1080x1600 container at density 3 with a ratio of 0.75, the size is 1008x1344.
        if (containerWidth != 0 && containerHeight != 0) {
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
            MMKVUtil.putString("PREVIEW_RATIO", ratioType.name)
            return
        }
        // 布局尚未测量，等待后再设置
        binding.glSurfaceView.post(DispatchRunnable(20, this, ratioType))
    }

    /**
     * With a range of 0.5..8, a request for 12 becomes 8, and that value is sent to the service
     * and shown on the buttons.
     */
    fun setZoom(zoom: Float) {
        val clamped = zoom.coerceIn(minZoomRatio, maxZoomRatio)
        zoomRatio = clamped
        cameraService?.setZoomRatio(clamped)
        updateZoomButtons(clamped)
    }

    /**
     * Does nothing if the dial is already visible. Otherwise it hides the preset row, fades the
     * dial in over 200 ms and starts the 3-second hide timer.
     */
    fun showZoomDial() {
        if (binding.zoomDialView.visibility == View.VISIBLE) return
        binding.rgZoomRatio.visibility = View.GONE
        binding.zoomDialView.visibility = View.VISIBLE
        binding.zoomDialView.alpha = 0f
        binding.zoomDialView.animate().alpha(1f).setDuration(200).start()
        scheduleHideZoomDial()
    }
}

/**
 * The dialog cannot be cancelled, so only the confirm button closes it. That button persists the
 * flag before calling onAgree. The window is widened to 300dp after show so the attributes apply
 * to a created window.
 */
private fun CameraFragment.showPermissionExplanationDialog(
    activity: FragmentActivity,
    prefs: MMKVUtil,
    onAgree: () -> Unit,
) {
    val binding = DialogPermissionExplanationBinding.inflate(activity.layoutInflater)
    binding.ivIcon.setImageResource(DrawableResources.ic_camera)

    binding.tvTitle.text = "相机权限说明"
    binding.tvContent.text =
        "为了您能使用相机拍照功能，我们需要申请相机权限。\n\n该权限仅用于：\n• 拍照功能\n• 预览相机画面"

    val dialog = AlertDialog.Builder(activity).setView(binding.root).setCancelable(false).create()
    dialog.show()

    // 设置对话框宽度为300dp
    dialog.window?.run {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        attributes?.run {
            width = (activity.resources.displayMetrics.density * 300).toInt()
        }
        setAttributes(attributes)
    }
    binding.btnConfirm.setOnClickListener {
        prefs.putBoolean("CAMERA_PERMISSION_EXPLAINED", true)
        dialog.dismiss()
        onAgree()
    }
}

/**
 * Orientation is written after the loop, so it overrides any orientation value passed in
 * attributes. GPS tags are added only when a location is given.
 */
fun applyExif(exif: ExifInterface, attributes: Map<String, String?>, location: Location?) {
    for ((key, value) in attributes) {
        exif.setAttribute(key, value)
    }
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
    if (location != null) {
        exif.setGpsInfo(location)
    }
}

// 居中裁剪到指定宽高比
fun cropToRatio(bitmap: Bitmap, ratio: Float): Bitmap {
    val currentRatio = bitmap.width.toFloat() / bitmap.height
    if (abs(currentRatio - ratio) < 0.01f) return bitmap
    val (cropWidth, cropHeight) = if (currentRatio > ratio) {
        Pair((bitmap.height * ratio).toInt().coerceAtMost(bitmap.width), bitmap.height)
    } else {
        Pair(bitmap.width, (bitmap.width / ratio).toInt().coerceAtMost(bitmap.height))
    }
    val left = ((bitmap.width - cropWidth) / 2).coerceAtLeast(0)
    val top = ((bitmap.height - cropHeight) / 2).coerceAtLeast(0)
    val cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
    if (cropped != bitmap) {
        bitmap.recycle()
    }
    return cropped
}

/**
 * Entries that fail to parse are dropped, so "1.0,x,2.5" gives [1.0, 2.5], and a string with no
 * valid entries yields an empty list.
 */
fun loadZoomPresets(lensFacing: Int): List<Float> {
    val stored = MMKVUtil.getString("ZOOM_RATIO_PRESETS_$lensFacing", "")
    if (stored.isNullOrEmpty()) return listOf(1f, 2f, 3f)

    return stored.split(",")
        .mapNotNull { it.toFloatOrNull() }
}

/**
 * Any parse failure yields ORIENTATION_NORMAL instead of an exception.
 */
fun readExifOrientation(bytes: ByteArray): Int {
    return runCatching {
        ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
}

/**
 * Only three ratio types have icons. Any other type throws.
 */
fun getRatioIcon(type: RatioType) = when (type) {
    RatioType.RATIO_3_4 -> DrawableResources.ic_ratio_3_4
    RatioType.RATIO_1_1 -> DrawableResources.ic_ratio_1_1
    RatioType.RATIO_9_16 -> DrawableResources.ic_ratio_9_16
    else -> throw NoWhenBranchMatchedException()
}

/**
 * Clamps presets into the range, rounds them to tenths, then deduplicates and sorts them.
 * [0.5,1,2,10] with a range of 0.6..8 gives [0.6,1,2,8]. Fewer than two values are first merged
 * with 1, 2, 3 and 5 where they are in range. If that is still too few, the result is min, 1
 * clamped, and max, so a range of 1..1.5 gives [1.0, 1.5].
 */
fun buildZoomPresets(
    presets: List<Float>,
    minZoom: Float,
    maxZoom: Float,
): List<Float> {
    val normalized = presets.map { preset ->
        preset.coerceIn(minZoom, maxZoom).roundToTenth()
    }.distinct().sorted()

    if (normalized.size >= 2) return normalized

    val supported = listOf(1f, 2f, 3f, 5f)
        .filter { value -> value in minZoom..maxZoom }
        .map { it.roundToTenth() }

    val withSupported = (normalized + supported).distinct().sorted()

    if (withSupported.size >= 2) return withSupported

    return listOf(minZoom.roundToTenth(), 1f.coerceIn(minZoom, maxZoom).roundToTenth(), maxZoom.roundToTenth())
        .distinct().sorted()
}

/**
 * kotlin.math.round breaks ties toward even, so 2.25 becomes 2.2 while 1.26 becomes 1.3.
 */
fun Float.roundToTenth(): Float = round(this * 10f) / 10f

/**
 * A raw copy gets a "_1" suffix so it does not collide with the processed photo of the same
 * timestamp. On Q and later the image goes through MediaStore into a Pictures subfolder, with EXIF
 * written via a read-write descriptor. Older releases write a file directly and trigger a media
 * scan. An EXIF failure is only logged and the Uri is still returned, while any other exception,
 * including a failed insert, returns null.
 */
fun saveBitmapToGallery(
    context: Context,
    bitmap: Bitmap,
    raw: Boolean,
    timestamp: String,
    exifAttributes: Map<String, String?>,
): Uri? {
    val fileName = "DOKA_" + timestamp + (if (raw) "_1" else "") + ".jpg"
    return try {
        val location = LocationHelper.getInstance(context).getLocation()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Doka")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            context.contentResolver.openOutputStream(uri)?.use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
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

/**
 * The bytes are already encoded JPEG and are written unchanged. Only GPS tags are added, and only
 * when a location is known. There is no raw suffix, so the name matches the processed photo
 * pattern.
 */
fun saveJpegToGallery(context: Context, timestamp: String, bytes: ByteArray): Uri? {
    val fileName = "DOKA_$timestamp.jpg"
    return try {
        val location = LocationHelper.getInstance(context).getLocation()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Doka")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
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
