/*
 * Settings screen for camera extension modes and for the agreement and policy links. Once
 * CameraX's ProcessCameraProvider is ready, an ExtensionsManager is requested, and its completion
 * is dispatched on the main thread with MultiActionLambda(this, 7). updateModeSwitches marks the
 * switch for the current mode, and isUpdating is true only while it writes switch states.
 */
package com.obrilix.doka.activity

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import app.camera.ui.DispatchRunnable
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.collections.MultiActionLambda
import app.ui.SettingsCheckListener
import app.ui.SettingsClickListener
import app.camera.extension.ExtensionModeSupport
import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {

    lateinit var mBinding: ActivitySettingsBinding

    /**
     * Setting isChecked fires each switch's change listener, so this flag marks those calls as
     * coming from updateModeSwitches rather than from the user.
     */
    var isUpdating = false

    companion object {

        @JvmStatic
        fun bindModeSwitch(
            activity: SettingsActivity,
            view: View,
            switch: CompoundButton,
            mode: CameraExtensionMode
        ) {
            // Each mode gets its own check listener (index 0); a row click toggles the same switch,
            // which then runs that listener.
            switch.setOnCheckedChangeListener(SettingsCheckListener(0, activity, mode))
            view.setOnClickListener { switch.toggle() }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        ExtensionModeSupport.supportedModes
        val appContext = applicationContext
        val mainThreadExecutor = ContextCompat.getMainExecutor(appContext)
        // Both futures report on the main-thread executor, so their listeners can touch views;
        // providerFuture.get() inside the listener returns without blocking because that future
        // has already completed.
        val providerFuture = ProcessCameraProvider.getInstance(appContext)
        // Once the provider is ready, the extensions manager is asked for the supported modes.
        providerFuture.addListener({
            val managerFuture = ExtensionsManager.getInstanceAsync(appContext, providerFuture.get())
            managerFuture.addListener(DispatchRunnable(MultiActionLambda(this, 7), managerFuture), mainThreadExecutor)
        }, mainThreadExecutor)
        // The back, user agreement and privacy policy rows go to SettingsClickListener with
        // indexes 0, 1 and 2.
        mBinding.backButton.setOnClickListener(SettingsClickListener(this, 0))
        mBinding.userAgreementLayout.setOnClickListener(SettingsClickListener(this, 1))
        mBinding.privacyPolicyLayout.setOnClickListener(SettingsClickListener(this, 2))
    }

    fun updateModeSwitches(currentMode: CameraExtensionMode) {
        isUpdating = true
        // Each switch is compared with currentMode, so for HDR only the HDR switch is checked; a
        // mode other than these five leaves all of them off.
        mBinding.cameraXExtensionAutoSwitch.isChecked = currentMode == CameraExtensionMode.AUTO
        mBinding.cameraXExtensionBokehSwitch.isChecked = currentMode == CameraExtensionMode.BOKEH
        mBinding.cameraXExtensionHdrSwitch.isChecked = currentMode == CameraExtensionMode.HDR
        mBinding.cameraXExtensionNightSwitch.isChecked = currentMode == CameraExtensionMode.NIGHT
        mBinding.cameraXExtensionFaceRetouchSwitch.isChecked = currentMode == CameraExtensionMode.FACE_RETOUCH
        isUpdating = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isUpdating = false
    }

}
