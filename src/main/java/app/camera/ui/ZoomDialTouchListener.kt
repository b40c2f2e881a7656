/*
 * Turns a touch on a CameraFragment control into zoom-dial input. A long press without swiping, or
 * a swipe that starts mostly horizontal, shows the dial, and from then on move and end events are
 * re-targeted to the dial view. The Ref holders carry the current gesture's state between calls.
 * ACTION_DOWN resets them and posts a long-press runnable, which is cancelled by movement past
 * touchSlop or by the finger lifting.
 */
package app.camera.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class ZoomDialTouchListener(
    private val startX: Ref.FloatRef,
    private val startY: Ref.FloatRef,
    private val isSwiping: Ref.BooleanRef,
    private val dialShownThisTouch: Ref.BooleanRef,
    private val longPressRunnable: Ref.ObjectRef<Runnable?>,
    private val owner: CameraFragment,
    private val touchSlop: Int
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX.element = event.rawX
                startY.element = event.rawY
                isSwiping.element = false
                dialShownThisTouch.element = false

                // A long press shows the dial unless the finger has started swiping
                val lpRunnable = Runnable {
                    if (!isSwiping.element) {
                        dialShownThisTouch.element = true
                        owner.showZoomDial()
                    }
                }
                longPressRunnable.element = lpRunnable
                // The delay is the system long-press timeout, so the dial appears on the same
                // timing as a normal long press.
                v.handler.postDelayed(lpRunnable, ViewConfiguration.getLongPressTimeout().toLong())
            }

            MotionEvent.ACTION_MOVE -> {
                if (dialShownThisTouch.element) {
                    // 环已经显示了，直接把后续 MOVE 事件“喂”给它
                    val moveEvent = MotionEvent.obtain(event)
                    val location = IntArray(2)
                    val b = owner.binding
                    b.zoomDialView.getLocationOnScreen(location)
                    // Raw screen coordinates minus the dial's screen position give dial-local
                    // coordinates. For example, a finger at rawX 500 over a dial whose left edge
                    // is at 120 arrives at x 380.
                    moveEvent.setLocation(event.rawX - location[0], event.rawY - location[1])
                    b.zoomDialView.dispatchTouchEvent(moveEvent)
                    moveEvent.recycle()
                    return true
                }

                val dx = event.rawX - startX.element
                val dy = event.rawY - startY.element

                if (!isSwiping.element) {
                    // 检查是否超过了滑动阈值
                    if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                        isSwiping.element = true
                        // Removing the pending long press means it no longer runs for this touch.
                        longPressRunnable.element?.let { v.handler.removeCallbacks(it) }

                        // 核心魔法：判断意图。如果是水平滑动，立刻呼出环并注入 DOWN 事件“接管”控制权
                        if (abs(dx) > abs(dy)) {
                            dialShownThisTouch.element = true
                            owner.showZoomDial()
                            
                            // --- 注入 ACTION_DOWN 灵魂 ---
                            val downEvent = MotionEvent.obtain(event)
                            // The dial never received the real DOWN, so a synthesized DOWN at the
                            // current point starts its gesture here.
                            downEvent.action = MotionEvent.ACTION_DOWN
                            val location = IntArray(2)
                            val b = owner.binding
                            b.zoomDialView.getLocationOnScreen(location)
                            downEvent.setLocation(event.rawX - location[0], event.rawY - location[1])
                            b.zoomDialView.dispatchTouchEvent(downEvent)
                            downEvent.recycle()
                            
                            // 随便补一个 MOVE 给它，让 UI 立即响应起来
                            val moveEvent = MotionEvent.obtain(event)
                            moveEvent.setLocation(event.rawX - location[0], event.rawY - location[1])
                            b.zoomDialView.dispatchTouchEvent(moveEvent)
                            moveEvent.recycle()
                            return true
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                longPressRunnable.element?.let { v.handler.removeCallbacks(it) }
                // Only a gesture the dial took over gets its end forwarded. The copy keeps its
                // original action, so the dial sees UP or CANCEL as it happened.
                if (dialShownThisTouch.element) {
                    // 手指抬起，告知 UI 层结束
                    val upEvent = MotionEvent.obtain(event)
                    val location = IntArray(2)
                    val b = owner.binding
                    b.zoomDialView.getLocationOnScreen(location)
                    upEvent.setLocation(event.rawX - location[0], event.rawY - location[1])
                    b.zoomDialView.dispatchTouchEvent(upEvent)
                    upEvent.recycle()
                    return true
                }
            }
        }
        // Returns unconsumed for DOWN, for moves before any takeover, for vertical swipes, and for
        // the end of any touch the dial never took.
        return false
    }
}
