package app.camera.ui

import com.obrilix.doka.camerabase.ICameraService

class ResolutionListener(private val fragment: CameraFragment) :
    ICameraService.OnResolutionSelectedListener {
    override fun onResolutionSelected(
        width: Int,
        height: Int
    ) {
        // Does nothing when the renderer is null. refresh runs after both dimensions are set.
        fragment.binding!!.glSurfaceView.renderer?.apply {
            this.width = width
            this.height = height
            refresh()
        }
    }
}
