/*
 * Darkens the whole view in black and cuts out a centered rounded rectangle whose proportions
 * follow aspectRatio. Each onDraw fills an offscreen layer, fits the largest rectangle of that
 * ratio inside the view less margin on each side, and clears it. The rectangle is kept in holeRect
 * so callers can read where the window was last drawn.
 */
package com.obrilix.doka.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.obrilix.doka.camerabase.consts.RatioType

class CameraMaskView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet?
) : View(context, attrs, 0) {

	// ↘– Paints
	private val overlayPaint = Paint().apply {
		color = Color.parseColor("#000000")
		style = Paint.Style.FILL
		isAntiAlias = true
	}
	private val clearPaint = Paint().apply {
		xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
		isAntiAlias = true
	}


	private val strokePaint = Paint().apply {
		color = Color.WHITE
		style = Paint.Style.STROKE
		strokeWidth = 0f
		isAntiAlias = true
	}


	// ↘– Mask geometry; setters redraw
	var cornerRadius = 80f
		set(value) {
			field = value; invalidate()
		}
	var margin = 0f
		set(value) {
			field = value; invalidate()
		}

	// Hole rect, recomputed in onDraw
	private val holeRect = RectF()
	var aspectRatio = RatioType.RATIO_3_4.ratio;
	// A ratio change animates aspectRatio from startRatio to targetRatio (MultiAnimatorUpdateListener
	// kind 0 on animator).
	var startRatio = aspectRatio
	var targetRatio = aspectRatio

	// Cancelled when detached
	var animator: ValueAnimator? = null

	/**
	 * Returns the same instance onDraw rewrites, so its values reflect the last draw.
	 */
	fun getCurrentHoleRect(): RectF = holeRect

	fun getCurrentCornerRadius(): Float = cornerRadius

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Stops any running ratio animation once the view leaves the window.
		animator?.cancel()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// Drawing into a separate layer lets the CLEAR paint erase only the black fill drawn here,
		// so whatever is behind shows through the hole.
		val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

		canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)

		// 2) Aspect-fit ile maskeyi çiz
		val maxW = width - margin * 2
		val maxH = height - margin * 2
		// Fits by width first, e.g. 1080x1920, margin 0, ratio 0.75 gives fittedH 1440, which
		// fits, so the hole is 1080x1440 at top 240; otherwise height limits.
		val fittedH = maxW / aspectRatio
		val drawW: Float
		val drawH: Float
		if (fittedH > maxH) {
			drawH = maxH; drawW = drawH * aspectRatio
		} else {
			drawW = maxW; drawH = fittedH
		}
		val left = (width - drawW) / 2f
		val top = (height - drawH) / 2f
		holeRect.set(left, top, left + drawW, top + drawH)
		canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, clearPaint)


		canvas.restoreToCount(saveCount)

	}

	companion object {
		const val INITIAL_STATE = 0;
	}

}
