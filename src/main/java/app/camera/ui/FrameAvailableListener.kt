/*
 * Asks the GL preview to redraw each time the camera surface texture has a new frame ready.
 */
package app.camera.ui

import android.graphics.SurfaceTexture

/**
 * 帧可用监听
 */
internal class FrameAvailableListener(private val fragment: CameraFragment) : SurfaceTexture.OnFrameAvailableListener {
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        fragment.binding.glSurfaceView.requestRender()
    }
}
