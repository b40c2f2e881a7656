/*
 * Turns one captured JPEG into a saved gallery photo and reports its Uri to the parent fragment.
 * dispatch posts the capture animation to the UI thread, then does all decoding and saving on
 * Dispatchers.IO. It works out the photo's upright aspect ratio from the EXIF orientation or the
 * sensor rotation, and saves the original bytes untouched when nothing needs changing. Otherwise
 * it decodes, rotates or mirrors, optionally saves an unfiltered cropped copy, crops, applies a
 * LUT filter, draws a watermark and saves the result. drawRoundedOutline draws every pill of the
 * camera-interface watermark.
 */
package app.camera.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.media.ExifInterface
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.camerasdk.huawei.HuaweiCameraService
import com.obrilix.doka.library.util.MMKVUtil
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.camera.options.WatermarkStyle
import app.res.DrawableResources

/**
 * 拍照回调后台处理器。
 *
 * 包括：
 * - 按 EXIF 方向（无 EXIF 时用 rotationDegrees）矫正朝向
 * - 按画幅比例裁切
 * - 滤镜应用（GPUImage）
 * - 时间水印 / 相机界面样式水印
 * - 原图+滤镜图双存
 * - 保存后通过 FragmentResult 回传照片 Uri
 */
class CaptureResultDispatcher(
    private val fragment: CameraFragment,
    private val captureResult: ICameraService.PhotoCaptureResult?,
    private val animator: ObjectAnimator,
    private val context: Context
) {

    /**
     * Must run inside a coroutine; the UI-thread runnable is posted first, so it runs even when
     * the capture result or its JPEG bytes are missing and nothing is saved.
     */
    suspend fun dispatch() {
        // 在 UI 线程处理拍照动画
        fragment.requireActivity().runOnUiThread(CaptureLoadingRunnable(animator, fragment))
        
        // A null result or null jpegBytes ends the call quietly: no file is written and no
        // fragment result is sent.
        val result = captureResult ?: return
        val bytes = result.jpegBytes ?: return
        
        // The block's value is the saved photo's Uri, or null on any failed decode or save, and
        // only a non-null Uri is published below.
        val uri = withContext(Dispatchers.IO) {
            val exifAttrs = result.exifAttributes
            val initialRotation = result.rotationDegrees

            // 解析用户选择的画幅比例
            val userConfiguredRatio = fragment.previewRatio!!
            // Throws if previewRatio is null or is not the name of a RatioType constant.
            val targetRatioType = RatioType.valueOf(userConfiguredRatio)
            // The same timestamp names both the raw copy and the edited photo, so the pair can be
            // matched.
            val timestampFormat: DateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            timestampFormat.timeZone = TimeZone.getDefault()
            val timestamp = timestampFormat.format(Date())
            // This one orientation value drives the ratio check, the fast-path test and the
            // transform matrix below.
            val exifOrientation = readExifOrientation(bytes)

            // 只解码尺寸，按方向计算照片实际的宽高比
            val srcOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds only outWidth and outHeight are filled, so no pixel memory
            // is allocated here.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, srcOptions)
            val finalExpectedRatio = if (srcOptions.outWidth > 0 && srcOptions.outHeight > 0) {
                // Transpose and transverse count as 90 and 270 because they swap width and height
                // like a quarter turn; any 0 falls back to rotationDegrees normalised into 0..359,
                // e.g. -90 gives 270.
                val angle = when (exifOrientation) {
                    ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
                    ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                    ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
                    else -> 0
                }.let { if (it == 0) (initialRotation % 360 + 360) % 360 else it }
                
                // Example: stored 4000x3000 with a 90 degree angle gives w=3000, h=4000, so the
                // expected ratio is 0.75 (portrait).
                val w = if (angle == 90 || angle == 270) srcOptions.outHeight else srcOptions.outWidth
                val h = if (angle == 90 || angle == 270) srcOptions.outWidth else srcOptions.outHeight
                w.toFloat() / h.toFloat()
            } else null

            // 横向照片取比例的倒数，1:1 不区分方向
            val targetRatio = if (finalExpectedRatio != null) {
                val ratio = targetRatioType.ratio
                // For a landscape photo the configured ratio is inverted, e.g. 0.75 becomes about
                // 1.333, so the crop keeps the photo's own orientation; 1:1 needs no flip.
                if (ratio == 1.0f) 1.0f else if (finalExpectedRatio >= 1.0f) 1.0f / ratio else ratio
            } else {
                targetRatioType.ratio
            }

            // 未旋转的原始尺寸方向与期望方向不一致时，需要解码处理
            val actualPictureRatio = run {
                val storedBounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, storedBounds)
                // This is the stored width over height before any rotation, and null when the
                // bounds could not be read.
                if (storedBounds.outWidth > 0 && storedBounds.outHeight > 0) storedBounds.outWidth.toFloat() / storedBounds.outHeight.toFloat() else null
            }
            
            // When the bounds are unreadable the photo is assumed to be portrait.
            val expectsPortrait = if (finalExpectedRatio != null) finalExpectedRatio < 1.0f else true
            val picRatioMismatch = if (actualPictureRatio != null) {
                if (expectsPortrait) actualPictureRatio > 1.0f else actualPictureRatio < 1.0f
            } else false
            
            val exifNormal = exifOrientation == ExifInterface.ORIENTATION_NORMAL
            // An extra sensor rotation is only looked at when EXIF reports a normal orientation;
            // any other EXIF value is handled by the matrix instead.
            val needsRotation = if (exifNormal) ((initialRotation % 360) + 360) % 360 != 0 else false
            // Photos from HuaweiCameraService always go through the decode path, even with no
            // edits.
            val isHuawei = fragment.cameraService is HuaweiCameraService
            
            // 读取用户选择的水印设置
            val watermarkStyle = WatermarkStyle.fromValue(
                MMKVUtil.getInt("WATERMARK_STYLE", 0)
            )
            val hasWatermark = watermarkStyle != WatermarkStyle.OFF
            
            // 无滤镜 + 无水印 + 非华为 + 无需翻转/旋转 + 比例吻合 → 直接保存原始 JPEG
            if (!fragment.filterSwitch && !hasWatermark && !isHuawei && !needsRotation && !picRatioMismatch && finalExpectedRatio != null && !(abs(finalExpectedRatio - targetRatio) > 0.01f)) {
                if (fragment.saveRawEnabled && fragment.filterSwitch) {
                    saveJpegToGallery(context, timestamp, bytes)
                }
                // Fast path: the original JPEG bytes, with their own EXIF, are written unchanged,
                // which avoids a full decode and re-encode.
                return@withContext saveJpegToGallery(context, timestamp, bytes)
            }
            
            // A full decode that fails returns null, so no Uri is sent.
            var decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@withContext null

            // 统一矫正朝向：优先用 EXIF，如果没有 EXIF 则用 rotationDegrees 传感器角度作为保底
            val targetRotation = when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_TRANSPOSE -> 90
                ExifInterface.ORIENTATION_ROTATE_180,
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                ExifInterface.ORIENTATION_ROTATE_270,
                ExifInterface.ORIENTATION_TRANSVERSE -> 270
                else -> 0
            }.let { if (it == 0) (initialRotation % 360 + 360) % 360 else it }

            // Builds the transform that makes the pixels upright and unmirrored, so the saved
            // bitmap no longer relies on an EXIF tag.
            val matrix = Matrix()
            when (exifOrientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
                // Transpose is a 90 degree turn followed by a horizontal mirror; transverse below
                // is the same with 270 degrees.
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.postRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.postRotate(270f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }
            
            // 计算当前 EXIF 的旋转角度
            val currentExifRotation = when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_TRANSPOSE -> 90
                ExifInterface.ORIENTATION_ROTATE_180,
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                ExifInterface.ORIENTATION_ROTATE_270,
                ExifInterface.ORIENTATION_TRANSVERSE -> 270
                else -> 0
            }

            // 再补齐剩余需要额外旋转的角度
            var rotationDiff = (targetRotation - currentExifRotation + 360) % 360
            // targetRotation equals the EXIF angle whenever that angle is non-zero, so the
            // difference is non-zero only when EXIF gives 0 and rotationDegrees does not, e.g.
            // rotationDegrees 90 adds a 90 degree turn.
            if (rotationDiff != 0) {
                matrix.postRotate(rotationDiff.toFloat())
            }

            // An identity matrix skips the copy, so an upright photo keeps its decoded bitmap.
            if (!matrix.isIdentity) {
                val transformed = Bitmap.createBitmap(
                    decoded, 0, 0, decoded.width, decoded.height, matrix, true
                )
                // createBitmap can hand back the same object, and recycling it then would destroy
                // the image still in use.
                if (transformed != decoded) decoded.recycle()
                decoded = transformed
            }
            
            // The unfiltered copy is taken after orientation but before the crop, filter and
            // watermark, and it uses the same target ratio so both files share a framing.
            if (fragment.saveRawEnabled && fragment.filterSwitch) {
                // A bitmap with no config is copied as ARGB_8888.
                val rawBitmap = decoded.copy(decoded.config ?: android.graphics.Bitmap.Config.ARGB_8888, false)
                val croppedRaw = cropToRatio(rawBitmap, targetRatio)
                val rawResult = saveBitmapToGallery(context, croppedRaw, true, timestamp, exifAttrs)
                if (!croppedRaw.isRecycled) croppedRaw.recycle()
                // A failed raw save aborts the whole capture, so no edited photo is written
                // without its raw pair.
                if (rawResult == null) {
                    if (!decoded.isRecycled) decoded.recycle()
                    return@withContext null
                }
            }

            // 裁切
            val cropped = cropToRatio(decoded, targetRatio)
            
            // 应用滤镜（GPUImage LUT）
            val filtered = if (fragment.filterSwitch && fragment.filterSwitch) {
                // A negative filterIndex means no filter is chosen, and the cropped bitmap is
                // passed through.
                val idx = fragment.filterIndex
                if (idx >= 0) {
                    val filterInfo = fragment.filters[idx]
                    val assetPath = filterInfo.lut
                    val cache = fragment.bitmapCache
                    // LUT bitmaps are cached on the fragment by asset path, so each lookup table
                    // is decoded from assets only once.
                    val lutBitmap = cache[assetPath] ?: run {
                        fragment.requireContext().applicationContext.assets.open(assetPath)
                            .use { BitmapFactory.decodeStream(it) }
                            .also { cache[assetPath] = it }
                    }
                    // GPUImage returns a new filtered bitmap, which is why cropped is freed
                    // separately further down.
                    val gpuImage = GPUImage(fragment.requireContext())
                    gpuImage.setImage(cropped)
                    val gpuFilter = GPUImageLookupFilter()
                    gpuFilter.setBitmap(lutBitmap)
                    // Intensity is stored as a percentage, e.g. 80 becomes 0.8.
                    gpuFilter.setIntensity(filterInfo.intensity / 100f)
                    gpuImage.setFilter(gpuFilter)
                    gpuImage.bitmapWithFilterApplied
                } else {
                    cropped
                }
            } else {
                cropped
            }
            
            // 时间水印 / 样式水印叠加
            val withWatermark = if (hasWatermark) {
                // The OFF branch only satisfies the exhaustive when, because hasWatermark excludes
                // it.
                val pattern = when (watermarkStyle) {
                    WatermarkStyle.SIMPLE_WHITE -> "yy/MM/dd HH:mm"
                    WatermarkStyle.VINTAGE_ORANGE -> "yyyy/MM/dd HH:mm"
                    WatermarkStyle.CAMERA_INTERFACE -> "yyyy-MM dd"
                    WatermarkStyle.OFF -> ""
                }
                // Locale.US keeps the digits and separators the same whatever the device language;
                // this reads the clock again, separately from the file timestamp.
                val timeText = java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(java.util.Date())
                if (watermarkStyle == WatermarkStyle.CAMERA_INTERFACE) {
                    val width = filtered.width.toFloat()
                    val height = filtered.height.toFloat()
                    // Every size in this layout scales by unit, e.g. a 3000x4000 photo gives unit
                    // 4, topHeight 216, sidePadding 104 and iconSize 84.
                    val unit = min(width, height) / 750f
                    val topHeight = 54f * unit
                    val sidePadding = 26f * unit
                    val iconSize = 21f * unit
                    val strokeWidth = max(1f, 1.15f * unit)
                    val timeTextSize = 9.5f * unit
                    val modeTextSize = 21.5f * unit
                    // A mutable ARGB_8888 copy is required before a Canvas can draw on it; the
                    // filtered bitmap itself stays unchanged.
                    val output = filtered.copy(android.graphics.Bitmap.Config.ARGB_8888, true)
                    val canvas = android.graphics.Canvas(output)

                    val topPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.parseColor("#38000000")
                    }
                    // A translucent dark band across the full width at the top holds the pills and
                    // the battery.
                    canvas.drawRect(0f, 0f, width, topHeight, topPaint)

                    val iconTop = topHeight * 0.5f - iconSize * 0.5f
                    val iconBottom = topHeight * 0.5f + iconSize * 0.5f
                    // The camera pill is 1.45 icon widths wide and as tall as the icon, centred
                    // vertically in the band.
                    val timePillBounds = RectF(sidePadding, iconTop, sidePadding + iconSize * 1.45f, iconBottom)
                    drawRoundedOutline(canvas, strokeWidth, timePillBounds)
                    ContextCompat.getDrawable(context, DrawableResources.ic_camera)?.apply {
                        setTint(Color.BLACK)
                        // The icon fills 60% of iconSize and is centred in the pill, leaving a
                        // margin inside the outline.
                        val iconHalf = iconSize * 0.6f / 2
                        val iconCenterX = timePillBounds.centerX()
                        val iconCenterY = timePillBounds.centerY()
                        setBounds(
                            (iconCenterX - iconHalf).toInt(),
                            (iconCenterY - iconHalf).toInt(),
                            (iconCenterX + iconHalf).toInt(),
                            (iconCenterY + iconHalf).toInt()
                        )
                        draw(canvas)
                    }

                    val pillPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        typeface = android.graphics.Typeface.MONOSPACE
                        textSize = timeTextSize
                        color = Color.BLACK
                        textAlign = android.graphics.Paint.Align.CENTER
                    }
                    val measureBounds = android.graphics.Rect()
                    // The label is measured once, and its bounds size the centre pill and set the
                    // baseline below.
                    pillPaint.getTextBounds("SP", 0, 2, measureBounds)
                    val pillPaddingX = 6f * unit
                    val pillPaddingY = 5f * unit
                    val pillWidth = measureBounds.width().toFloat() + pillPaddingX * 2f
                    // The pill holds a top strip of pillPaddingY above the divider, the text
                    // height and 5 units of margin.
                    val pillHeight = 2f * unit + pillPaddingY + measureBounds.height().toFloat() + unit * 3f
                    val pillBounds = RectF(
                        width * 0.5f - pillWidth * 0.5f,
                        topHeight * 0.5f - pillHeight * 0.5f,
                        width * 0.5f + pillWidth * 0.5f,
                        topHeight * 0.5f + pillHeight * 0.5f
                    )
                    drawRoundedOutline(canvas, strokeWidth, pillBounds)
                    // The divider sits pillPaddingY below the pill top, and the text is centred in
                    // the space beneath it.
                    val pillDividerY = pillBounds.top + pillPaddingY
                    val pillDividerPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.parseColor("#B8000000")
                        this.strokeWidth = 0.75f * strokeWidth
                    }
                    canvas.drawLine(
                        pillBounds.left + strokeWidth,
                        pillDividerY,
                        pillBounds.right - strokeWidth,
                        pillDividerY,
                        pillDividerPaint
                    )
                    // The text is centred between the divider and the pill bottom; subtracting
                    // measureBounds.bottom corrects for the part of the glyphs that hangs below
                    // the baseline.
                    val textBaseline = pillDividerY + (pillBounds.bottom - pillDividerY + measureBounds.height()) * 0.5f - measureBounds.bottom
                    canvas.drawText("SP", pillBounds.centerX(), textBaseline, pillPaint)
                    val simMarkerPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.parseColor("#E0FFFFFF")
                    }
                    // The small dot is drawn at y = pillPaddingY from the top edge of the image,
                    // not from the pill.
                    canvas.drawCircle(width * 0.5f, pillPaddingY, 2.2f * unit, simMarkerPaint)

                    val batteryWidth = 35f * unit
                    val batteryHeight = 13.5f * unit
                    val batteryGap = 2.8f * unit
                    // The battery's right edge is kept batteryGap short of the side padding so its
                    // nub still ends on the padding line.
                    val batteryLeft = width - sidePadding - batteryWidth - batteryGap
                    val batteryTop = topHeight * 0.5f - batteryHeight * 0.5f
                    val batteryBounds = RectF(
                        batteryLeft,
                        batteryTop,
                        batteryLeft + batteryWidth,
                        batteryTop + batteryHeight
                    )
                    val batteryPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.parseColor("#F5F5F5")
                        style = android.graphics.Paint.Style.STROKE
                        this.strokeWidth = strokeWidth
                    }
                    canvas.drawRect(batteryBounds, batteryPaint)
                    val batteryNubPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.parseColor("#F5F5F5")
                    }
                    // The nub is pillPaddingX tall and centred vertically on the band.
                    canvas.drawRect(
                        batteryBounds.right,
                        topHeight * 0.5f - pillPaddingX * 0.5f,
                        batteryBounds.right + batteryGap,
                        topHeight * 0.5f + pillPaddingX * 0.5f,
                        batteryNubPaint
                    )
                    val segmentPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.parseColor("#29D62E")
                    }
                    val batteryInset = 1.2f * unit
                    val segmentGap = 1.6f * unit
                    // Three cells share the inner width; with unit 4 (strokeWidth 4.6, width 140,
                    // height 54) each cell is about 33.1 wide and 26 tall.
                    val segmentWidth = (batteryWidth - (strokeWidth + batteryInset) * 2f - strokeWidth * 2f - segmentGap * 2f) / 3f
                    val segmentHeight = batteryHeight - (strokeWidth + batteryInset) * 2f - strokeWidth * 2f
                    repeat(3) { index ->
                        val left = batteryBounds.left + strokeWidth + (strokeWidth + batteryInset) + index * (segmentWidth + segmentGap)
                        val top = batteryBounds.top + strokeWidth + (strokeWidth + batteryInset)
                        canvas.drawRect(left, top, left + segmentWidth, top + segmentHeight, segmentPaint)
                    }

                    // The bottom row's baseline sits 40 units above the bottom edge.
                    val bottomY = height - 40f * unit
                    val leftInfoPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        typeface = android.graphics.Typeface.MONOSPACE
                        textSize = modeTextSize
                        color = Color.parseColor("#F7FFFFFF")
                        setShadowLayer(batteryInset, 1f * unit, 1f * unit, Color.parseColor("#8C000000"))
                    }
                    val timeBounds = android.graphics.Rect()
                    // The time text's height is used only to line the mode pill up vertically with
                    // this text.
                    leftInfoPaint.getTextBounds(timeText, 0, timeText.length, timeBounds)
                    canvas.drawText(timeText, sidePadding, bottomY, leftInfoPaint)

                    val label = "P-MENU"
                    val labelBounds = android.graphics.Rect()
                    pillPaint.getTextBounds(label, 0, label.length, labelBounds)
                    // The mode pill is as tall as the icon, right-aligned to the side padding, and
                    // as wide as its label plus 11 units.
                    val modePillWidth = labelBounds.width().toFloat() + 11f * unit
                    val modePillHeight = iconSize
                    val modePillTop = bottomY - timeBounds.height() * 0.5f - iconSize * 0.5f
                    val modePillLeft = width - sidePadding - modePillWidth
                    val modePillBounds = RectF(
                        modePillLeft,
                        modePillTop,
                        width - sidePadding,
                        modePillTop + modePillHeight
                    )
                    drawRoundedOutline(canvas, strokeWidth, modePillBounds)
                    // Same baseline centring as in the top pill, using the mode pill's own centre.
                    val modeBaseline = modePillBounds.centerY() + labelBounds.height() * 0.5f - labelBounds.bottom
                    canvas.drawText(label, modePillBounds.centerX(), modeBaseline, pillPaint)

                    // The swatch pill sits 3.5 units to the left of the mode pill, 1.6 icon widths
                    // wide, on the same row.
                    val swatchBounds = RectF(
                        modePillBounds.left - 3.5f * unit - iconSize * 1.6f,
                        modePillTop,
                        modePillBounds.left - 3.5f * unit,
                        modePillTop + modePillHeight
                    )
                    drawRoundedOutline(canvas, strokeWidth, swatchBounds)
                    val swatchInset = iconSize * 0.18f
                    val swatch = RectF(
                        swatchBounds.left + swatchInset,
                        swatchBounds.top + swatchInset,
                        swatchBounds.right - swatchInset,
                        swatchBounds.bottom - swatchInset
                    )
                    val swatchLinePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.parseColor("#D9000000")
                        style = android.graphics.Paint.Style.STROKE
                        this.strokeWidth = strokeWidth * 0.85f
                    }
                    canvas.drawRect(swatch, swatchLinePaint)
                    // The two outlined circles are placed at 27% and 73% of the inner square's
                    // width, with a radius of 30% of its height.
                    val eyeRadius = swatch.height() * 0.3f
                    canvas.drawCircle(swatch.left + swatch.width() * 0.27f, swatch.centerY(), eyeRadius, swatchLinePaint)
                    canvas.drawCircle(swatch.left + swatch.width() * 0.73f, swatch.centerY(), eyeRadius, swatchLinePaint)

                    output
                } else {
                    val width = filtered.width
                    val height = filtered.height
                    val imageScale = min(width, height).toFloat()
                    // The text size is 4% of the short side with a floor of 18 px, e.g. 120 px for
                    // a 3000x4000 photo.
                    val textSize = max(18f, imageScale * 0.04f)
                    val textColor = when (watermarkStyle) {
                        WatermarkStyle.SIMPLE_WHITE -> Color.parseColor("#FAFFFFFF")
                        WatermarkStyle.VINTAGE_ORANGE -> Color.parseColor("#F5FF9E2E")
                        else -> Color.WHITE
                    }

                    // The drawing is done on a mutable copy because filtered may be immutable.
                    val mutable = filtered.copy(android.graphics.Bitmap.Config.ARGB_8888, true)
                    val canvas = android.graphics.Canvas(mutable)

                    val shadowRadius = imageScale * 0.005f

                    val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = textColor
                        this.textSize = textSize
                        typeface = android.graphics.Typeface.MONOSPACE
                        setShadowLayer(
                            shadowRadius,
                            1.5f,
                            1.5f,
                            Color.parseColor("#73000000")
                        )
                    }

                    val bounds = android.graphics.Rect()
                    paint.getTextBounds(timeText, 0, timeText.length, bounds)

                    // Padding is 3% of each dimension with a 14 px floor, e.g. 90 px horizontally
                    // and 120 px vertically for 3000x4000.
                    val paddingX = max(14f, width * 0.03f)
                    val paddingY = max(14f, height * 0.03f)
                    // The text's right edge is set paddingX in from the image edge, and the
                    // baseline paddingY up from the bottom.
                    val textX = width - bounds.width() - paddingX
                    val textY = height - paddingY

                    canvas.drawText(timeText, textX, textY, paint)
                    mutable
                }
            } else {
                filtered
            }
            
            // 回收中间产物
            if (withWatermark != filtered && !filtered.isRecycled) filtered.recycle()
            if (filtered != cropped && cropped != decoded && !cropped.isRecycled) cropped.recycle()
            if (decoded != cropped && !decoded.isRecycled) decoded.recycle()

            // The edited photo takes the plain name; only the unfiltered copy above is the raw "_1" file.
            val resultUri = saveBitmapToGallery(context, withWatermark, false, timestamp, exifAttrs)
            
            // 回收最终产物
            if (withWatermark != cropped && withWatermark != decoded && !withWatermark.isRecycled) withWatermark.recycle()
            
            // This is null when the final save fails, and then no result is sent.
            resultUri
        }
        // The parent fragment receives the Uri under the "photo_uri" key, on the "capture_result"
        // request key.
        if (uri != null) {
            val args = Bundle().apply { putParcelable("photo_uri", uri) }
            fragment.parentFragmentManager.setFragmentResult("capture_result", args)
        }
    }
}

/**
 * Draws one pill of the camera-interface watermark: a light rounded rectangle with a dark outline
 * of strokeWidth, its corners rounded by half its height, so the dark marks drawn inside stay
 * readable on any photo.
 */
private fun drawRoundedOutline(canvas: android.graphics.Canvas, strokeWidth: Float, bounds: RectF) {
    // A radius of half the height turns the short sides into full semicircles.
    val radius = bounds.height() * 0.5f
    val fill = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F2FFFFFF")
    }
    // The fill is drawn before the outline, so the stroke stays on top and is not covered.
    canvas.drawRoundRect(bounds, radius, radius, fill)
    val outline = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#B8000000")
        style = android.graphics.Paint.Style.STROKE
        this.strokeWidth = strokeWidth
    }
    // The stroke is centred on the bounds, so half its width falls outside the rectangle.
    canvas.drawRoundRect(bounds, radius, radius, outline)
}
