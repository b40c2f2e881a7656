/*
 * Wraps an inflated SeekBar and its label TextView, measuring the label font once at construction
 * so the label position can be derived from the track.
 */
package com.obrilix.doka.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * A SeekBar with its value shown in a label above the thumb (layout view_indicator_seekbar).
 * The listener moves the label: its left margin is the filled part of the track plus
 * [labelMargin] plus [labelWidth], the width of one digit it measures with [textPaint].
 */
class IndicatorSeekBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val seekBar: SeekBar
    val label: TextView
    val textPaint: Paint
    /**
     * Reused for text measurement instead of allocating a new Rect each time.
     */
    val textBounds = Rect()
    /**
     * Starts at 0; nothing in this class assigns it.
     */
    var labelWidth = 0

    /**
     * The track's start padding less the width of a two-digit label, so that with one digit's
     * width added a value such as "50" is centred over the thumb.
     */
    val labelMargin: Int

    init {
        LayoutInflater.from(context).inflate(app.res.LayoutIds.view_indicator_seekbar, this, true)
        seekBar = findViewById(app.res.ViewIds.isb_seekbar)
        label = findViewById(app.res.ViewIds.isb_progress)
        textPaint = label.paint
        // Measures a two-digit string with the label's own paint, so the width matches what is
        // drawn.
        textPaint.getTextBounds("00", 0, 2, textBounds)
        // Example: a track start padding of 40 and a "00" width of 30 give a margin of 10.
        labelMargin = seekBar.paddingLeft - textBounds.width()
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        // Registered on the inner SeekBar; moving the label is left to this listener.
        seekBar.setOnSeekBarChangeListener(listener)
    }
}
