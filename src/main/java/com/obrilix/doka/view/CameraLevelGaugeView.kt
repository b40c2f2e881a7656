package com.obrilix.doka.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.toColorInt
import kotlin.math.abs

class CameraLevelGaugeView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

	private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = "#4DFFFFFF".toColorInt()
		strokeWidth = 2 * resources.displayMetrics.density
		style = Paint.Style.STROKE
		strokeCap = Paint.Cap.ROUND
	}

	private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = "#FFD300".toColorInt() // default yellow
		strokeWidth = 2 * resources.displayMetrics.density
		style = Paint.Style.STROKE
		strokeCap = Paint.Cap.ROUND
	}

	var tilt = 0f // Enjin'den gelen açı

	private val snapThreshold = 2f // ± bu değer kadar tolerans
	val alignRatio = 0.28f

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		val cx = width / 2f
		val cy = height / 2f
		// half of a third of the screen width
		val len = resources.displayMetrics.widthPixels / 3f / 2f

		// En yakın yatay/dikey hizayı belirle
		var rawTilt = tilt % 180f
		// Kotlin's % keeps the sign of the dividend, so a negative tilt is shifted into [0, 180).
		// Example: -30 % 180 = -30, then 150, which is near vertical.
		if (rawTilt < 0) rawTilt += 180f

		val targetAngle = when {
			rawTilt in 45f..135f -> 90f // dikey hizaya yakın
			else -> 0f // yatay hizaya yakın
		}

		// 1) Sabit referans çizgisi (baseline)
		canvas.save()
		canvas.rotate(targetAngle, cx, cy)
		canvas.drawLine(cx - len, cy, cx + len, cy, backgroundPaint)
		canvas.restore()

		// 2) Hareketli çizgi (indicator)
		var diff = tilt - targetAngle
		// A line looks the same after a 180° turn, so the difference is wrapped into [-90, 90].
		// Example: tilt 170 with target 0 gives 170, then -10.
		while (diff > 90f) diff -= 180f
		while (diff < -90f) diff += 180f

		// Aligned means strictly within ±2 degrees of the nearest horizontal or vertical.
		val isAligned = abs(diff) < snapThreshold

		// Aligned durumda renk değişir!
		indicatorPaint.color = if (isAligned) {
			"#FFD300".toColorInt() // Sarı
		} else {
			Color.WHITE // Hareketli çizgi için kontrast, görünür renk
		}

		// Hareketli çizgi her zaman tilt ile döner ve rengi duruma göre değişir
		canvas.save()
		canvas.rotate(tilt, cx, cy)
		canvas.drawLine(cx - len, cy, cx + len, cy, indicatorPaint)
		canvas.restore()
	}

}
