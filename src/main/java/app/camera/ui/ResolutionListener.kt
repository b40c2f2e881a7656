package app.camera.ui

import com.obrilix.doka.camerabase.ICameraService

class ResolutionListener(private val fragment: CameraFragment) :
    ICameraService.OnResolutionSelectedListener {
    override fun onResolutionSelected(
        width: Int,
        height: Int
    ) {
        // Does nothing when the renderer is null. fitAspect runs after both dimensions are set.
        fragment.binding.glSurfaceView.renderer?.apply {
            this.previewWidth = width
            this.previewHeight = height
            fitAspect()
        }
    }
}
