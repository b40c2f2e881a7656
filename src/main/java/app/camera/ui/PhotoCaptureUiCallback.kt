/*
 * Posts each capture result to the UI thread as a DispatchRunnable, and drops the result when the
 * fragment is no longer attached to an activity.
 */
package app.camera.ui

import com.obrilix.doka.camerabase.ICameraService

class PhotoCaptureUiCallback(
    private val fragment: CameraFragment,
) : (ICameraService.PhotoCaptureResult?) -> Unit {
    override fun invoke(result: ICameraService.PhotoCaptureResult?) {
        if (!fragment.isAdded || fragment.activity == null) return

        fragment.requireActivity().runOnUiThread(
            DispatchRunnable(24, fragment, result),
        )
    }
}
