package com.obrilix.doka.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import app.res.ViewIds
import com.obrilix.doka.databinding.ViewIndicatorSeekbarBinding

/**
 * A SeekBar (view_indicator_seekbar) with a value label above it; the owner of the listener moves
 * the label along the track through label, textPaint, textBounds, labelWidth and labelMargin.
 */
class IndicatorSeekBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val content = ViewIndicatorSeekbarBinding.inflate(LayoutInflater.from(context), this, true).root

    val seekBar: SeekBar = content.findViewById(ViewIds.isb_seekbar)

    val label: TextView = content.findViewById(ViewIds.isb_progress)

    val textPaint: Paint = label.paint

    val textBounds = Rect()

    // Width of one digit of the label, measured by the listener.
    var labelWidth = 0

    // The track starts after the seek bar's start padding.
    val labelMargin: Int = seekBar.paddingStart

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener?) {
        seekBar.setOnSeekBarChangeListener(listener)
    }
}
