package com.obrilix.doka.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text filled with a left-to-right gold gradient (the Doka Pro title of the film detail sheet).
 */
class GradientTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        paint.shader = LinearGradient(
            0f, 0f, w.toFloat(), 0f,
            Color.parseColor("#FFF6E3B4"), Color.parseColor("#FFD9A35B"),
            Shader.TileMode.CLAMP,
        )
    }
}
