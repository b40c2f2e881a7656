package com.obrilix.doka.testing

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.camera.ui.CameraFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The host's part of the camera tab under Robolectric: the system permission answer, the GL thread, the camera thread, touches. */
object CameraHost {
    /** Answers the permission request [activity] made last, as the system dialog would. */
    fun answerPermissions(activity: Activity, allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission request")
        val answer = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { answer }
        )
    }

    /**
     * The GL thread's part, which Robolectric does not run: the renderer's camera texture reaches
     * frameSizeCallback with the view's size, as GlRenderer.onSurfaceChanged passes it.
     */
    fun feedSurface(fragment: CameraFragment) {
        val view = fragment.binding.glSurfaceView
        view.renderer.frameSizeCallback!!.invoke(SurfaceTexture(0), view.width, view.height, 0)
        idleCamera()
    }

    /** Runs the camera thread and the main thread until both have nothing left to do. */
    fun idleCamera() {
        repeat(3) { ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() } }
    }

    /** One finger down at (x, y) of [view], then moves to each of [moves] and lifts. */
    fun touch(view: View, x: Float, y: Float, vararg moves: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        var last = x to y
        for (move in moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, move.first, move.second, 0))
            last = move
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, last.first, last.second, 0))
    }
}
