/*
 * Draws a fixed white level mark at the view centre: two horizontal segments with a circle between
 * them.
 */
package com.obrilix.doka.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LevelOverlayView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // Only the stroke width is scaled by density; the 50 and 300 offsets below are raw pixels.
        strokeWidth = 1f * resources.displayMetrics.density
        style = Paint.Style.STROKE
    }

    private val lineColor = Color.WHITE

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // 直接用想要的角度，0 表示水平，负数表示往左倾，正数往右倾

        linePaint.color = lineColor
        canvas.save()
        // A rotation of 0° leaves the canvas unchanged; a non-zero angle would tilt the whole mark
        // about the centre.
        canvas.rotate(0f, cx, cy)

        // 中间保留一点距离不画
        canvas.drawLine(cx - 300f, cy, cx - 50f, cy, linePaint)
        // The radius matches the 50px gap, so the circle meets both inner ends of the segments.
        canvas.drawCircle(cx, cy, 50f, linePaint)
        canvas.drawLine(cx + 50f, cy, cx + 300f, cy, linePaint)

        canvas.restore()
    }

}
