/*
 * Runs when the preview SurfaceTexture is created. It links frame notifications to GL redraws,
 * stores the texture on the fragment and hands it to a DispatchRunnable posted on the main looper.
 */
package app.camera.ui

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper

/**
 * SurfaceTexture 创建回调
 */
internal class SurfaceTextureHandler(private val fragment: CameraFragment) : (SurfaceTexture, Int, Int, Int) -> Unit {
    override fun invoke(surfaceTexture: SurfaceTexture, width: Int, height: Int, format: Int) {
        surfaceTexture.setOnFrameAvailableListener(FrameAvailableListener(fragment))
        fragment.previewTexture = surfaceTexture
        Handler(Looper.getMainLooper()).post(DispatchRunnable(19, fragment, surfaceTexture))
    }
}
