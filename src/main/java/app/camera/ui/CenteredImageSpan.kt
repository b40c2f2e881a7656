/*
 * Centres an image span's drawable on its line of text. getSize reshapes the line metrics around
 * the drawable's height and reserves a 4 dp gap. draw then moves the canvas past that gap and to
 * the line's centre before drawing.
 */
package app.camera.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan

class CenteredImageSpan(
    private val drawable: Drawable,
    private val owner: CameraFragment
) : ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER) {

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.save()
        val fontMetrics = paint.fontMetricsInt
        // Takes the middle of ascent and descent relative to the baseline, then subtracts half the
        // drawable; for example, y 100, ascent -16, descent 4 and bounds.bottom 20 give 100 - 6 -
        // 10 = 84.
        val transY = y + (fontMetrics.descent + fontMetrics.ascent) / 2 - drawable.bounds.bottom / 2
        canvas.translate(x + 4 * owner.resources.displayMetrics.density, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val p = paint.fontMetricsInt
            val total = p.bottom - p.top
            val center = p.top + total / 2
            val drawableHeight = bounds.bottom - bounds.top
            // Example: top -20 and bottom 6 give a center of -7, so a 10 px drawable sets ascent
            // to -12 and descent to -2.
            fm.ascent = center - drawableHeight / 2
            fm.top = fm.ascent
            fm.descent = center + drawableHeight / 2
            fm.bottom = fm.descent
        }
        // The width includes the 4 dp gap that draw puts before the drawable.
        return bounds.right + (4 * owner.resources.displayMetrics.density).toInt()
    }
}
