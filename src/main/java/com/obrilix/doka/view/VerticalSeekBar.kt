/*
 * Turns a horizontal SeekBar on its side by swapping measure specs and sizes, rotating the canvas,
 * and mapping touch Y to progress with the maximum at the top.
 */
package com.obrilix.doka.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

class VerticalSeekBar(
    context: Context?, attrs: AttributeSet?
) : AppCompatSeekBar(context!!, attrs) {
    override fun onDraw(c: Canvas) {
        // Rotating by -90° and shifting by the height draws the horizontal track bottom-to-top
        // inside the view.
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass measures as if horizontal with the axes swapped, and the result is
        // swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!this.isEnabled) {
            return false
        }

        when (event.action) {
            // The top gives max and the bottom gives 0: with max 100 and height 400, y = 100 gives
            // 100 − 25 = 75.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> progress =
                (max -
                        getMax().toFloat() * event.getY() / this.height).toInt()

            else -> return super.onTouchEvent(event)
        }
        return true
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Re-running the swapped size handling makes the superclass place the thumb again for the
        // new progress.
        this.onSizeChanged(this.width, this.height, 0, 0)
    }
}
