package doka.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import kotlin.math.min

/**
 * [OutlineDrawable]
 *
 * A [Drawable] that renders a white stroke along the full bounds of the given [View].
 */
class OutlineDrawable(private val view: View) : Drawable() {

    // Defines the visual style of the stroke: anti-aliasing and stroke-only Painting mode.
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    /**
     * [Override] draw
     * Renders the rectangular stroke path.
     * The coordinates (0f, 0f) to (view.width.toFloat(), view.height.toFloat()) represent
     * the outer edges of the View.
     */
    override fun draw(canvas: Canvas) {
        // Drawn from the view's size rather than getBounds, so the rectangle follows the view.
        // Until setStrokeWidth is called, the paint keeps its default hairline width.
        canvas.drawRect(
            0f,
            0f,
            view.width.toFloat(),
            view.height.toFloat(),
            strokePaint
        )
    }

    fun setStrokeWidth(width: Int) {
        strokePaint.strokeWidth = width.toFloat()
        invalidateSelf()
    }

    /**
     * [Override] setAlpha
     * Applies the alpha to the stroke paint.
     */
    override fun setAlpha(alpha: Int) {
        // alpha runs from 0 to 255 and replaces the paint's own alpha. Any value below 255 makes
        // the white stroke partly transparent.
        strokePaint.alpha = alpha
    }

    /**
     * [Override] setColorFilter
     * Applies the color filter to the stroke paint.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        // A null filter clears any filter set earlier.
        strokePaint.colorFilter = colorFilter
    }

    /**
     * [Override] onBoundsChange
     * Triggered when the Drawable's coordinates change.
     */
    override fun onBoundsChange(bounds: Rect) {
        // The computed size is not used.
        val size = min(bounds.width(), bounds.height()) + strokePaint.strokeWidth
    }

    /**
     * [Override] getOpacity
     * Property used for rendering-engine optimization (redraw decisions).
     * OutlineDrawable has alpha pixels on the stroke itself, so TRANSLUCENT is returned.
     */
    @Suppress("DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
