package doka.ui

import android.view.View
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.video.internal.audio.AudioStream
import androidx.camera.video.internal.audio.AudioStreamImpl
import com.airbnb.lottie.LottieCompositionFactory
import com.google.android.material.internal.ViewUtils
import com.obrilix.doka.view.TabBarView
import java.io.InputStream

/**
 * [Runnable]
 *
 * A reusable [Runnable] that passes a boolean flag to a target,
 * with the operation selected by [kind].
 *
 * ### Supported Operations:
 * - **Type 0**: Moves the slider of a [TabBarView].
 * - **Type 1**: Delegates to [Camera2CameraControl].
 * - **Type 2**: Delegates to [AudioStreamImpl] with an audio stream callback.
 * - **Type 3**: Delegates to [LottieCompositionFactory] with an [InputStream].
 * - **Other types**: Delegates to [ViewUtils] with a [View].
 */
class FlagRunnable : Runnable {

    // The internal storage for the boolean state to be processed.
    private val flag: Boolean

    // The target object to be manipulated.
    private val target: Any

    // Identifies which task/instance this runnable should represent.
    private val kind: Int

    /**
     * Constructs a [FlagRunnable] with specific target and flag.
     */
    constructor(target: Any, flag: Boolean, kind: Int) {
        this.kind = kind
        this.target = target
        this.flag = flag
    }

    /**
     * [Type 3] Lottie stream loading.
     */
    constructor(flag: Boolean, target: InputStream) {
        // This constructor always sets kind 3, so its target is always an InputStream handled by
        // the Lottie branch.
        this.kind = 3
        this.flag = flag
        this.target = target
    }

    /**
     * Logic dispatcher for [FlagRunnable].
     * Executes the appropriate block based on the assigned [kind].
     */
    override fun run() {
        // target is cast by kind, so the three-argument constructor must pair kind with the
        // matching type or run throws. flag is passed through unchanged to every branch.
        when (kind) {

            // [TabBarView] Moves the tab bar slider.
            0 -> {
                (target as TabBarView).moveSlider(flag)
            }

            // [Camera2CameraControl]
            1 -> {
                val control = target as Camera2CameraControl
                Camera2CameraControl.e(control, flag)
            }

            // [AudioStreamImpl]
            2 -> {
                val callback = target as AudioStream.AudioStreamCallback
                AudioStreamImpl.a(callback, flag)
            }

            // [LottieCompositionFactory]
            3 -> {
                val inputStream = target as InputStream
                LottieCompositionFactory.g(
                    flag,
                    inputStream,
                )
            }

            // [ViewUtils]
            else -> {
                // Any kind outside 0 to 3 lands here and needs a View target.
                ViewUtils.a(
                    target as View,
                    flag
                )
            }
        }
    }
}
