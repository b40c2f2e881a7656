package com.obrilix.doka.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.math.MathUtils
import app.res.DrawableResources
import app.res.RawIds
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Mapping View
 * It's a component that renders the user sight and the mapped indicator.
 */
class CameraMappingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?)
	: View(context, attrs), Drawable.Callback {

	// These anchors show where user points at the scene by user sight
	@Volatile
	var previewCenter: PointF? = null //view space

	@Volatile
	var mappedCenter: PointF? = null //view space

	// Defaults
	var showMapping : Boolean = false
	var active : Boolean = false
	var zoomScale: Float = 0f //scale of the overlay box

	// Base size of the overlay box; falls back to 150x200 dp
	var baseWidth: Float = 0f
	var baseHeight: Float = 0f

	// Runtime dependencies
	val mainHandler = Handler(Looper.getMainLooper())
	val animationDuration = 500L // ms
	var previewScale: Float = 1f

	var onZoomSyncTrigger: ((Long) -> Unit)? = null
	var onEffectFinished: (() -> Unit)? = null

	// For animations and animators
	var animator: ValueAnimator? = null

	private val strokePaint: Paint
	private val overlayPaint: Paint
	private val overlayColor: Int
	private val holeRadius: Float

	private val holeRect = RectF()
	private val clipPath = Path()

	var overlayEnabled: Boolean = true

	private val sightDrawable : Drawable;
	val mappedAnimation : LottieDrawable;

	init {
		// Drawables - load once!
		sightDrawable = AppCompatResources.getDrawable(context, DrawableResources.ic_sight)!!
		AppCompatResources.getDrawable(context, DrawableResources.ic_mapped)!!
		mappedAnimation = LottieDrawable()
		LottieCompositionFactory.fromRawResSync(context, RawIds.lottie_mapping)
			.value?.let { composition ->
				mappedAnimation.apply {
					setComposition(composition)
					repeatCount = ValueAnimator.INFINITE
					// Setting the callback routes each Lottie frame through invalidateDrawable and
					// the scheduling methods below. If loading yields no composition, the
					// animation is never started.
					callback = this@CameraMappingView
					start() // auto starts frames
				}
			}
	}

	// Dash, tick line configs
	private val dashLength = 30f
	private val dashGap = 20f
	private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = Color.WHITE
		style = Paint.Style.STROKE
		strokeWidth = 12f
		strokeCap = Paint.Cap.ROUND
	}
	//tick specs
	private val tickLength = 30f
	private val tickAngle = Math.toRadians(45.0) // v şeklinde tik
	// Tick paint
	private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = Color.WHITE
		style = Paint.Style.STROKE
		strokeWidth = 12f
		strokeCap = Paint.Cap.ROUND
	}

	fun dp(value: Float): Float {
		val density = resources.displayMetrics.density
		return value * density
	}

	// draws the sight icon centered on pivot
	private fun drawSight(canvas: Canvas, pivot: PointF) {
		val halfWidth = sightDrawable.intrinsicWidth / 2
		val halfHeight = sightDrawable.intrinsicHeight / 2
		val cx = pivot.x
		val cy = pivot.y
		sightDrawable.setBounds(
			(cx - halfWidth).toInt(),
			(cy - halfHeight).toInt(),
			(cx + halfWidth).toInt(),
			(cy + halfHeight).toInt()
		)
		sightDrawable.draw(canvas)
	}

	@SuppressLint("DrawAllocation")
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		val viewW = width.toFloat()
		val viewH = height.toFloat()
		//falls back to the view center
		val stageCenter = previewCenter ?: PointF(viewW / 2f, viewH / 2f)
		//base box size, falls back to 150x200 dp
		val safeWidth = if (baseWidth > 1f && baseWidth < 5000f) baseWidth else dp(150f)
		val safeHeight = if (baseHeight > 1f && baseHeight < 5000f) baseHeight else dp(200f)

		// Nothing is drawn until the mapped anchor is known
		val mappedAnchor = mappedCenter
		if (mappedAnchor != null) {
			// Sight is drawn here only before activation
			if (!active) {
				// This restores full alpha after the dimmed draw done in the active branch.
				sightDrawable.alpha = 255 //reset
				drawSight(canvas, stageCenter)
			}
			// Drawable(eyes) rendering decision
			if (showMapping) {
				mappedAnimation.alpha = 255
				 mappedAnimation.apply {
					// The bounds are square and use only intrinsicWidth.
					val half = intrinsicWidth / 2
					setBounds(
						(mappedAnchor.x - half).toInt(),
						(mappedAnchor.y - half).toInt(),
						(mappedAnchor.x + half).toInt(),
						(mappedAnchor.y + half).toInt()
					)
					draw(canvas)
				}

				// Tracking line draw:
				// 1. Vektör hesapları:
				val dx = mappedAnchor.x - stageCenter.x
				val dy = mappedAnchor.y - stageCenter.y
				val length = hypot(dx.toDouble(), dy.toDouble()).toFloat()
				val angle = atan2(dy, dx)
				// 2. Uçlara göre kesişmeleri hesapla
				val sightRadius = sightDrawable.intrinsicWidth / 3f
				val eyesRadius = mappedAnimation.intrinsicWidth / 2f

				// 3. Eğer mesafe artık 2 dolgu yarıçapından büyükse çiz
				if (length > sightRadius + eyesRadius) {
					// 4. Hedef dış emojinin kenar noktası (vektör doğrultusunda)
					val edgePoint = PointF(
						stageCenter.x + cos(angle) * sightRadius,
						stageCenter.y + sin(angle) * sightRadius
					)
					// 5. Hedef emojinin kenar noktası (ters vektör doğrultusunda)
					val tipPoint = PointF(
						mappedAnchor.x - cos(angle) * eyesRadius,
						mappedAnchor.y - sin(angle) * eyesRadius
					)

					val imageWidth = mappedAnimation.intrinsicWidth / 2
					val imageHeight = mappedAnimation.intrinsicHeight / 2

					if (imageWidth != 0 && imageHeight != 0) {

						val slope = if (dx != 0f)
							abs(dy / dx)
						else
							Float.POSITIVE_INFINITY // Sonsuz eğim

						val edgeX: Float
						val edgeY: Float

						if (slope <= imageHeight.toFloat() / imageWidth) {
							// Vektör, dikey kenardan geçiyor:
							val signX = if (dx > 0f) 1f else -1f
							edgeX = mappedAnchor.x - signX * imageWidth
							edgeY = mappedAnchor.y - signX * imageWidth * dy / dx
						} else {
							// Vektör, yatay kenardan geçiyor:
							val signY = if (dy > 0f) 1f else -1f
							edgeY = mappedAnchor.y - signY * imageHeight
							edgeX = mappedAnchor.x - signY * imageHeight * dx / dy
						}
					}
					//eğer hedef emoji göz emojisine çok yakınsa çizmiyoruz
					if(hypot(tipPoint.x - edgePoint.x , tipPoint.y - edgePoint.y) > 10f){
						// 6. Dash pattern ile çiz!
						run {
							// Dashes are 30 px with 20 px gaps, and the last one is clipped to the
							// length. Example: a 100 px line draws 0–30 and 50–80. Length here is
							// over 10, so the division is never by zero.
							val vectorLength = hypot((tipPoint.x - edgePoint.x).toDouble(), (tipPoint.y - edgePoint.y).toDouble()).toFloat()
							val normalVector = PointF((tipPoint.x - edgePoint.x) / vectorLength, (tipPoint.y - edgePoint.y) / vectorLength)
							var drawn = 0f
							while (drawn < vectorLength) {
								val segmentStartPoint = PointF(
									edgePoint.x + normalVector.x * drawn,
									edgePoint.y + normalVector.y * drawn
								)
								var nextDrawn = drawn + dashLength
								if (nextDrawn > vectorLength) nextDrawn = vectorLength
								val segmentEndPoint = PointF(
									edgePoint.x + normalVector.x * nextDrawn,
									edgePoint.y + normalVector.y * nextDrawn
								)
								canvas.drawLine(
									segmentStartPoint.x,
									segmentStartPoint.y,
									segmentEndPoint.x,
									segmentEndPoint.y,
									dashPaint
								)
								drawn = nextDrawn + dashGap
							}
						}

						// Each arm runs back from the tip, rotated ±45° off the line direction.
						// This forms a V that points at the mapped anchor.
						val  leftTickAngle = angle - tickAngle
						val rightTickAngle = angle + tickAngle
						val leftTip = PointF(
							tipPoint.x - cos(leftTickAngle).toFloat() * tickLength,
							tipPoint.y - sin(leftTickAngle).toFloat() * tickLength
						)
						val rightTip = PointF(
							tipPoint.x - cos(rightTickAngle).toFloat() * tickLength,
							tipPoint.y - sin(rightTickAngle).toFloat() * tickLength
						)
						canvas.drawLine(tipPoint.x, tipPoint.y, leftTip.x, leftTip.y, tickPaint)
						canvas.drawLine(tipPoint.x, tipPoint.y, rightTip.x, rightTip.y, tickPaint)
					}
				}
			}
			// Aktif hâlde her şey kapanıyor ve overlay efekti başlıyor
			if (active) {
				// This is reset on every active frame. The mapping block above runs first, so
				// setting showMapping while active draws the mapping for one frame only.
				showMapping = false
				sightDrawable.alpha = 125 //temp value
				drawSight(canvas , stageCenter)
				// A non-finite zoomScale draws the full-size box. The default of 0 gives a zero
				// box, which returns below.
				val progress = if (zoomScale.isNaN() || zoomScale.isInfinite()) 1f else zoomScale
				//effect box size from zoomscale
				val scaledWidth = safeWidth * progress
				val scaledHeight = safeHeight * progress
				val blend = MathUtils.clamp(progress, 0f, 1f)
				val maxSide = max(scaledWidth, scaledHeight)
				// blends from a square of the longer side to the scaled box
				var overlayWidth = (scaledWidth - maxSide) * blend + maxSide
				var overlayHeight = (scaledHeight - maxSide) * blend + maxSide

				// corner radius blends from half the shorter side to holeRadius
				val rectCornerRadius = if (blend < 1f) {
					val halfShortSide = min(overlayWidth, overlayHeight) / 2f
					(holeRadius - halfShortSide) * blend + halfShortSide
				} else holeRadius
				// Caps each side at ten times the larger view dimension so very large zoom values
				// keep the rect finite. The corner radius is computed before this cap.
				val effectThreshold = max(viewW, viewH) * 10f //limit
				if (overlayWidth > effectThreshold) overlayWidth = effectThreshold
				if (overlayHeight > effectThreshold) overlayHeight = effectThreshold 
				holeRect.set(stageCenter.x - overlayWidth / 2f, stageCenter.y - overlayHeight / 2f, stageCenter.x + overlayWidth / 2f, stageCenter.y + overlayHeight / 2f)

				// Also returns when a size is NaN, since every comparison with NaN is false.
				if (!(overlayWidth > 1f && overlayHeight > 1f)) return
				// The offscreen layer makes DST_OUT erase only the overlay drawn inside it, not
				// the content behind this view. The layer is restored before the stroke, so the
				// border stays drawn over the hole edge.
				val layer = canvas.saveLayer(0f, 0f, viewW, viewH, null)
				overlayPaint.color = overlayColor
				overlayPaint.style = Paint.Style.FILL
				overlayPaint.xfermode = null
				// clipPath covers the whole view and is rebuilt in onSizeChanged.
				canvas.drawPath(clipPath, overlayPaint)
				overlayPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
				overlayPaint.color = Color.BLACK
				canvas.drawRoundRect(holeRect, rectCornerRadius, rectCornerRadius, overlayPaint)
				overlayPaint.xfermode = null
				canvas.restoreToCount(layer)
				canvas.drawRoundRect(holeRect, rectCornerRadius, rectCornerRadius, strokePaint)
			}
		}
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		clipPath.reset()
		clipPath.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW)

		// The default is set only when no size was assigned, so values set by callers are kept.
		if (baseWidth == 0f) baseWidth = dp(150f)
		if (baseHeight == 0f) baseHeight = dp(200f)
	}

	override fun invalidateDrawable(who: Drawable) {
		invalidate()
	}

	override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
		// `when` is based on uptimeMillis
		val delayMillis = `when` - SystemClock.uptimeMillis()
		postDelayed(what, delayMillis)
	}

	override fun unscheduleDrawable(who: Drawable, what: Runnable) {
		removeCallbacks(what)
	}

	// The endless mapping animation runs only while the view is in a window.
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		mappedAnimation.resumeAnimation()
	}

	override fun onDetachedFromWindow() {
		mappedAnimation.pauseAnimation()
		super.onDetachedFromWindow()
	}

	companion object {
		const val DEFAULT_MODE: Int = 0
	}

	/**
	 * Init blocks and property initializers run in declaration order, so these vals are assigned
	 * after the first init block and the dash and tick paints.
	 */
	init {
		overlayColor = Color.parseColor("#4D000000")  // Translucent black overlay (alpha 0x4D)
		holeRadius = dp(20f) // 20dp radius for rounded hole corners

		val strokeWidth = dp(4f) // outer size stroke width

		overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
		strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			style = Paint.Style.STROKE
			this.strokeWidth = strokeWidth
			strokeJoin = Paint.Join.ROUND
			strokeCap = Paint.Cap.ROUND
			// Gradient stroke
			val gradientColors = intArrayOf(
				Color.parseColor("#FFE8FFFC"), // soft teal
				Color.parseColor("#FF80EEFF"), // sky blue
				Color.parseColor("#FFB1CFFF"), // periwinkle
				Color.parseColor("#FFFFD2F6"), // blush pink
				Color.parseColor("#FFFFC38F")
			)
			// The gradient is in canvas coordinates and mirrors every 100 dp diagonally. Its
			// colours therefore stay fixed while the box moves.
			shader = LinearGradient(
				0f, 0f,
				dp(100f), dp(100f),
				gradientColors, null,
				Shader.TileMode.MIRROR
			)
		}
	}
}
