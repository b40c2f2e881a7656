/*
 * Lets Robolectric tests act like a user. idle and waitFor run the main looper while real time
 * passes for background work, and follow launches the activity another one requested. shot paints
 * an activity's window and the dialog windows it owns into a PNG, using ownerOf to tell which
 * windows belong to it.
 */
package com.obrilix.doka.testing

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Walks the ContextWrapper chain down to the activity; Activity is tested first because it is
 * itself a ContextWrapper. A window built on the application context gives null.
 */
private fun ownerOf(context: Context?): Activity? = when (context) {
    is Activity -> context
    is ContextWrapper -> ownerOf(context.baseContext)
    else -> null
}

/** What a person would see and do under Robolectric: run the main looper, follow started activities, take screenshots. */
object Screens {
    /** Runs the main looper as time passes (animations, posted work). */
    fun idle(millis: Long = 300) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
        // idleMainLooper moves the clock by millis and runs what falls due; idle then runs
        // anything those tasks posted for now.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper as time passes until [done] holds: the app works on other threads meanwhile. */
    fun waitFor(done: () -> Boolean) {
        // 500 rounds of a 10 ms sleep and 50 ms of looper time: at least 5 s of real time and 25 s
        // of looper time before giving up.
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            idle(50)
        }
        throw AssertionError("timed out")
    }

    /** Starts the activity that [from] asked for last, as the framework would, and returns it. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Takes the intent off the shadow's queue, so a later follow sees the next start, not this
        // one.
        val intent: Intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        if (intent.component?.className != cls.name) {
            throw AssertionError("expected ${cls.name}, started ${intent.component}")
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Draws [activity]'s window, then the dialogs and pop-ups it shows above it (dimmed behind where
     * the window asks for it), into target/screenshots/[name].png.
     */
    fun shot(activity: Activity, name: String): File {
        val global = WindowManagerGlobal.getInstance()
        val screen = activity.window.decorView
        val above = global.viewRootNames.mapNotNull { global.getRootView(it) }
            .filter { it !== screen && it.isShown && ownerOf(it.context) === activity }
        // createBitmap rejects a zero size, which a decor view not yet laid out would give, hence
        // at least 1x1.
        val bitmap = Bitmap.createBitmap(Math.max(1, screen.width), Math.max(1, screen.height), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        screen.draw(canvas)
        for (root in above) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                // Dims everything drawn so far, before the dialog itself: a dimAmount of 0.6 gives
                // alpha 153.
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val vertical = (params?.gravity ?: Gravity.CENTER) and Gravity.VERTICAL_GRAVITY_MASK
            // Always centred horizontally, placed vertically by gravity: on 1080x1920 a centred
            // 900x600 dialog lands at (90, 660), a bottom one at (90, 1320).
            val x = (bitmap.width - root.width) / 2
            val y = when (vertical) {
                Gravity.BOTTOM -> bitmap.height - root.height
                Gravity.TOP -> params?.y ?: 0
                else -> (bitmap.height - root.height) / 2
            }
            canvas.save()
            canvas.translate(Math.max(0, x).toFloat(), Math.max(0, y).toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val out = File(System.getProperty("screenshots.dir", "target/screenshots"), "$name.png")
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${out.path} ${bitmap.width}x${bitmap.height}")
        return out
    }
}
