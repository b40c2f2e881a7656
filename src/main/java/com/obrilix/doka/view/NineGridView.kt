/*
 * Draws the two vertical and two horizontal lines that split the view into a three-by-three grid.
 */
package com.obrilix.doka.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A null context throws at construction because of the non-null assertion.
 */
class NineGridView(context: Context?, attrs: AttributeSet) : View(context!!, attrs) {

    private val gridPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 1f
        // Alpha 100 out of 255 makes the lines about 40% opaque.
        alpha = 100
    }

    private val divisions = 3 // 将视图分为几份

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Integer division drops the remainder: a 1000px width gives lines at 333 and 666, and the
        // last column is one pixel wider.
        val stepX = width / divisions
        val stepY = height / divisions

        // 绘制网格线
        for (i in 1 until divisions) {
            val x = i * stepX
            canvas.drawLine(x.toFloat(), 0f, x.toFloat(), height.toFloat(), gridPaint)
            val y = i * stepY
            canvas.drawLine(0f, y.toFloat(), width.toFloat(), y.toFloat(), gridPaint)
        }

    }
}
