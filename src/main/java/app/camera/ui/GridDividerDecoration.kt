/*
 * Paints in onDraw, so the lines sit beneath the item views, using one Paint made from the given
 * colour for every rectangle.
 */
package app.camera.ui

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a vertical line of lineWidth px between neighbouring cells of a grid row, centred on the
 * cells and at most lineHeight px tall.
 */
class GridDividerDecoration(color: Int, private val lineWidth: Int, private val lineHeight: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a GridLayoutManager this counts as one column. Then position % 1 is 0, which
        // equals spanCount - 1, so every child is skipped.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // The last cell of a row and the last item get no line on their right.
            if (position == RecyclerView.NO_POSITION || position % spanCount == spanCount - 1 ||
                position == (parent.adapter?.itemCount ?: 0) - 1
            ) continue
            // With lineHeight 40 and a 100 px cell, the line is 40 px tall and starts 30 px below
            // the cell's top.
            val height = minOf(lineHeight, child.height)
            val top = child.top + (child.height - height) / 2f
            // The line straddles the cell's right edge; with a width of 4 it runs from right - 2
            // to right + 2.
            val left = child.right - lineWidth / 2f
            c.drawRect(left, top, left + lineWidth, top + height, paint)
        }
    }
}
