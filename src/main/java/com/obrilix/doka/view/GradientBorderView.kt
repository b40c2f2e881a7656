/*
 * Draws a pulsing gradient rounded-rectangle border with a blurred glow behind it, then erases
 * everything outside the rounded rectangle. onSizeChanged sets borderRect, and updateShader
 * derives innerRect from it and builds one diagonal gradient shared by both paints. onDraw works
 * in an offscreen layer: it draws the glow, then the border, then clears the outside. While the
 * view is attached, an endlessly reversing 0.4 to 1 animator runs through
 * MultiAnimatorUpdateListener, and borderAlpha scales the opacity of both paints.
 */
package com.obrilix.doka.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.graphics.toColorInt
import doka.ui.MultiAnimatorUpdateListener

/**
 * ```
 * 边框
 * ```
 */
class GradientBorderView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    var animator: ValueAnimator? = null

    // ====================================================================
    // 可配置参数
    // ====================================================================

    var cornerRadius: Float = 20f * resources.displayMetrics.density
        set(value) {
            // The value is taken in dp and stored in pixels, so at density 3 setting 10 stores
            // 30px; the 20dp default is already in pixels.
            field = value * resources.displayMetrics.density
            invalidate()
        }

    var borderWidth: Float = 6f * resources.displayMetrics.density
        set(value) {
            // Only the stroke and shader are refreshed here; borderRect keeps its old inset until
            // onSizeChanged runs again.
            field = value * resources.displayMetrics.density
            borderPaint.strokeWidth = field
            updateShader()
            invalidate()
        }

    /**
     * Fixed at 20dp and used three ways: as the glow stroke width, as the blur radius and, halved,
     * as the inset of innerRect.
     */
    val glowWidth: Float = 20f * resources.displayMetrics.density
    // ====================================================================
    // 内部绘制工具
    // ====================================================================

    val gradientColors = intArrayOf(
        "#FFFFFFFF".toColorInt(), "#FFE8FFFC".toColorInt(), "#FF80EEFF".toColorInt(),
        "#FFB1CFFF".toColorInt(), "#FFFFD2F6".toColorInt(), "#FFFFC38F".toColorInt()
    )

    // 主边框
    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
    }

    // 外发光
    val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = glowWidth
    }

    // ====================================================================
    // 重要的“边框外接矩形”
    // ====================================================================

    /** 真正绘制的边框框：内缩 stroke/2 → 避免被裁切 */
    val borderRect = RectF()

    /** 外发光的矩形 = 内缩一半（BlurMask 会向外扩散） */
    val innerRect = RectF()

    // ====================================================================
    // 动画属性
    // ====================================================================

    @JvmField
    var borderAlpha = 1f

    // ====================================================================
    // Shader 相关
    // ====================================================================

    val shaderMatrix = Matrix()

    /**
     * ```
     * 为 true 时边框矩形取自 fullRect，尺寸变化时不再重新计算
     * ```
     */
    var clipToMask = false
        set(value) {
            field = value
        }

    init {
        // BlurMaskFilter is only rendered on a software layer, so without this the glow would not
        // appear.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    companion object {
        const val defaultFlag = 0
    }
    val fullRect = RectF()

    // ====================================================================
    // 生成 Shader
    // ====================================================================

    fun updateShader() {
        // Before layout the size is zero and there is no span for the gradient, so the rectangles
        // and shader are left unset until onSizeChanged calls again.
        if (width == 0 || height == 0) return
        if (clipToMask) borderRect.set(fullRect)
        // At density 2, glowWidth is 40px, so innerRect sits 20px inside borderRect on every side.
        val inset = glowWidth / 2f
        innerRect.set(
            borderRect.left + inset,
            borderRect.top + inset,
            borderRect.right - inset,
            borderRect.bottom - inset
        )

        val shader = LinearGradient(
            0f, 0f,
            width.toFloat(), height.toFloat(),
            gradientColors,
            null,
            Shader.TileMode.REPEAT
        )

        val scale = 1.5f

        // scale * width / width reduces to 1.5 for any non-zero size, so the gradient is stretched
        // by half on both axes and then turned 45° about the centre; REPEAT tiles it past its
        // ends.
        val sx = scale * width / width.toFloat()
        val sy = scale * height / height.toFloat()
        shaderMatrix.reset()
        shaderMatrix.postScale(sx, sy)
        shaderMatrix.postRotate(45f, width / 2f, height / 2f)

        shader.setLocalMatrix(shaderMatrix)
        borderPaint.shader = shader
        glowPaint.shader = shader

        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator?.cancel()
        // Cancelling first keeps a detach and reattach from leaving two animators running.
        animator = ValueAnimator.ofFloat(0.4f, 1f).apply {
            duration = 500
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(MultiAnimatorUpdateListener(this@GradientBorderView, 1))
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    // ====================================================================
    // onDraw —— 外发光 + 主边框 + 清除外部
    // ====================================================================

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The offscreen layer confines the CLEAR pass below to this view's own pixels instead of
        // punching through whatever is drawn beneath.
        val saveLayer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // ---------------- 外发光（向外扩散） ----------------
        glowPaint.alpha = (borderAlpha * 255).toInt()
        // A new filter is made on every frame, and its radius equals the full glow width.
        glowPaint.maskFilter = BlurMaskFilter(glowWidth, BlurMaskFilter.Blur.NORMAL)

        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, glowPaint)
        // The second pass stacks the translucent blur on top of the first, giving a denser glow.
        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, glowPaint)

        // ---------------- 主边框（线框内部） ----------------
        borderPaint.alpha = (borderAlpha * 255).toInt()

        canvas.drawRoundRect(
            borderRect,
            cornerRadius,
            cornerRadius,
            borderPaint
        )

        // ---------------- 擦除圆角矩形外部 ----------------
        val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            style = Paint.Style.FILL
        }

        val clearPath = Path().apply {
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        }

        val roundPath = Path().apply {
            addRoundRect(borderRect, cornerRadius, cornerRadius, Path.Direction.CW)
        }

        // The stroke is centred on borderRect, so the DIFFERENCE path also covers the stroke's
        // outer half and any glow past borderRect; all of it is cleared.
        clearPath.op(roundPath, Path.Op.DIFFERENCE)
        canvas.drawPath(clearPath, clearPaint)

        canvas.restoreToCount(saveLayer)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // With clipToMask set, borderRect is left as is here, and updateShader copies fullRect
        // into it instead.
        if (!clipToMask) {
            // 确保线框永远不会被裁切
            val inset = borderWidth / 2f
            // At 6dp and density 2 the stroke is 12px, so a 1080×200 view gets the rect (6, 6,
            // 1074, 194), which keeps the stroke inside the bounds.
            borderRect.set(inset, inset, w - inset, h - inset)
        }

        // The gradient spans the current width and height, so it must be rebuilt after every size
        // change.
        updateShader()
    }
}
