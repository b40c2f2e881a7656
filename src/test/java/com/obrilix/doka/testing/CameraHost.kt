/*
 * Test helpers that do what the platform, the GL thread and the camera thread would do around
 * CameraFragment. openCameraTab stores the flags, grants the camera permission and registers the
 * cameras before the fragment is committed, so the fragment starts straight into the camera.
 * feedSurface then plays the renderer's size callback, and idleCamera drains every looper, so the
 * camera thread's work and its replies to the main thread both finish. confirmExplanation,
 * answerPermissions, touch and pinch act as the user and the system dialog.
 */
package com.obrilix.doka.testing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.camera.ui.CameraFragment
import app.res.StyleIds
import app.res.ViewIds
import com.obrilix.doka.library.util.MMKVUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The host's part of the camera tab under Robolectric: the system permission answer, the GL thread, the camera thread, touches. */
object CameraHost {
    /**
     * The camera tab in a plain activity on a later visit: the camera permission granted and
     * explained, the guide seen, the cameras registered.
     */
    fun openCameraTab(): CameraFragment {
        val app = RuntimeEnvironment.getApplication()
        MMKVUtil.init(app, true)
        // Both flags are stored before the fragment is created, so it skips the explanation and
        // the guide from its first frame.
        MMKVUtil.putBoolean("CAMERA_PERMISSION_EXPLAINED", true)
        MMKVUtil.putBoolean("HAS_SHOWN_GUIDE", true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The cameras must be registered before the fragment starts, so that the CameraManager
        // already lists them when the camera code queries it.
        FakeCameras.register(app)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(StyleIds.Theme_Doka)
        val fragment = CameraFragment()
        controller.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** Confirms the permission explanation dialog that is showing (other dialogs may have come after it). */
    fun confirmExplanation() {
        // last picks the newest dialog that is still showing and has the confirm button, so
        // dialogs that were dismissed or that lack the button are passed over. If none matches, it
        // throws NoSuchElementException.
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(ViewIds.btnConfirm) != null }
            .findViewById<View>(ViewIds.btnConfirm).performClick()
    }

    /**
     * Answers the permission request [activity] made last, as the system dialog does: through the
     * activity's own dispatch, which also lets it make the next request.
     */
    fun answerPermissions(activity: Activity, allow: Boolean) {
        // The shadow keeps the last request the activity made. If there is none, the flow under
        // test never asked, so the helper fails at once.
        val request = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission request")
        val answer = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The permissions are granted in the application shadow first, so that later permission
        // checks agree with the answer. A denial leaves the granted set as it was.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // The extras hold one result per requested name, all of them the same answer, under the
        // platform's result extra keys.
        val result = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { answer })
        // dispatchRequestPermissionsResult is not public, so it is called by reflection. This way
        // the result reaches the requesting fragment by the platform's own routing.
        ReflectionHelpers.callInstanceMethod<Unit>(
            Activity::class.java, activity, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, result)
        )
    }

    /**
     * The GL thread's part, which Robolectric does not run: the renderer's camera texture reaches
     * frameSizeCallback with the view's size, as GlRenderer.onSurfaceChanged passes it.
     */
    fun feedSurface(fragment: CameraFragment) {
        val view = fragment.binding.glSurfaceView
        // frameSizeCallback must already have been set by the fragment, otherwise the !! fails the
        // test. The texture is a plain SurfaceTexture with no GL context behind it.
        view.renderer.frameSizeCallback!!.invoke(SurfaceTexture(0), view.width, view.height, 0)
        idleCamera()
    }

    /** Runs the camera thread and the main thread until both have nothing left to do. */
    fun idleCamera() {
        // It runs three rounds because idling one looper can post work to another. For example,
        // the camera thread replies to main, and main may post back to the camera thread.
        repeat(3) { ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() } }
    }

    /** One finger down at (x, y) of [view], then moves to each of [moves] and lifts. */
    fun touch(view: View, x: Float, y: Float, vararg moves: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        // Every event shares a single down time, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        var last = x to y
        for (move in moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, move.first, move.second, 0))
            last = move
        }
        // The lift comes 50 ms after the down, at the last position reached. With no moves, the
        // gesture reads as a short tap at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, last.first, last.second, 0))
    }

    /** Two fingers [fromSpan] px apart around the centre of [view] move to [toSpan] px apart. */
    fun pinch(view: View, fromSpan: Float, toSpan: Float) {
        val time = SystemClock.uptimeMillis()
        val cx = view.width / 2f
        val cy = view.height / 2f
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // The offset (it*2-1)*span/2 puts pointer 0 at span/2 left of centre and pointer 1 at
        // span/2 right of it. For example, span 200 on a 1000 px wide view places them at x 400
        // and x 600.
        fun event(action: Int, span: Float, count: Int) = MotionEvent.obtain(
            time, SystemClock.uptimeMillis(), action, count, properties,
            Array(2) { MotionEvent.PointerCoords().apply { x = cx + (it * 2 - 1) * span / 2; y = cy } },
            0, 0, 1f, 1f, 0, 0, 0, 0
        )
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromSpan, 1))
        // The pointer index shifted into the action says that the finger at index 1 went down.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), fromSpan, 2))
        // The span moves in ten equal steps. For example, from 100 to 300 it goes 120, 140 and so
        // on up to 300, so a scale detector sees gradual moves.
        for (step in 1..10) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fromSpan + (toSpan - fromSpan) * step / 10, 2))
        // The second finger lifts first. The final ACTION_UP reports a single pointer, which uses
        // the first entry of the properties and coordinates.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), toSpan, 2))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toSpan, 1))
    }
}
