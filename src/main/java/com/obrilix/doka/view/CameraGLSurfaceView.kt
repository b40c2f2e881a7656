package com.obrilix.doka.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import app.location.GlRenderer
import com.obrilix.doka.library.util.LogUtil

/**
 * GLSurfaceView is a view to which OpenGL can render.
 */
class CameraGLSurfaceView(context: Context?, attrs: AttributeSet?) : GLSurfaceView(context, attrs) {

	var renderer: GlRenderer

	init {
		LogUtil.MLogger.d("Initializing GLSurfaceView")
		// OpenGL ES 2.0 must be requested before setRenderer; GLSurfaceView rejects the call once
		// a renderer is set.
		setEGLContextClientVersion(2);
		renderer = GlRenderer(getContext())
		renderer.cameraView = this
		setRenderer(renderer)
		// Frames are drawn only when requested
		renderMode = RENDERMODE_WHEN_DIRTY
	}
}
