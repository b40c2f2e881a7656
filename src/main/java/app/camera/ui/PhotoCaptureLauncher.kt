/*
 * Forwards each capture result, which may be null, to a new CaptureResultDispatcher run on the
 * fragment's lifecycleScope, so the work is cancelled when that lifecycle is destroyed.
 */
package app.camera.ui

import android.animation.ObjectAnimator
import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.obrilix.doka.camerabase.ICameraService
import kotlinx.coroutines.launch

class PhotoCaptureLauncher(
    private val fragment: CameraFragment,
    private val animator: ObjectAnimator,
    private val context: Context,
) : (ICameraService.PhotoCaptureResult?) -> Unit {
    override fun invoke(result: ICameraService.PhotoCaptureResult?) {
        fragment.lifecycleScope.launch {
            CaptureResultDispatcher(fragment, result, animator, context).dispatch()
        }
    }
}
