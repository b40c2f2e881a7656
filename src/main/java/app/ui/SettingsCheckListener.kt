/*
 * Handles settings switches in two ways chosen by mode. Mode 0 treats target as the
 * SettingsActivity and extra as the CameraExtensionMode for that switch. It stores that mode as
 * the single enabled extension and then refreshes the mode switches. Any other mode treats target
 * as a label string and writes the matching MMKV flag.
 */
package app.ui

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.obrilix.doka.activity.SettingsActivity
import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.camerabase.helper.CameraExtensionPrefs
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil

/**
 * 设置开关配置项监听器
 */
class SettingsCheckListener(private val mode: Int, private val target: Any, private val extra: Any?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val activity = target as SettingsActivity
                // Changes that arrive while the activity reports isUpdating are ignored, so
                // enabledMode is left as it is.
                if (activity.isUpdating) return
                // Unchecking any extension switch stores NONE, so turning off one mode clears the
                // extension completely and does not fall back to another mode.
                val selectedMode = if (isChecked) extra as CameraExtensionMode else CameraExtensionMode.NONE
                CameraExtensionPrefs.enabledMode = selectedMode
                activity.updateModeSwitches(selectedMode)
            }
            else -> {
                val key = target as String
                // Only changes that arrive while the button reports isPressed are saved, so a
                // state set from code outside a touch is not persisted.
                if (buttonView?.isPressed == true) {
                    when (key) {
                        "水平仪" -> MMKVUtil.putBoolean("GRADIENT", isChecked)
                        "辅助线" -> MMKVUtil.putBoolean("NINE_GRID", isChecked)
                        "闪光灯" -> MMKVUtil.putBoolean("FLASH", isChecked)
                        "AI 滤镜" -> MMKVUtil.putBoolean("AI_FILTER_ENABLED", isChecked)
                        "保存底片" -> {
                            // 保存底片依赖滤镜开关
                            val filterOn = MMKVUtil.getBoolean("FILTER_SWITCH", false)
                            // Turning this on while FILTER_SWITCH is off is refused and the switch
                            // in extra is flipped back. SAVE_RAW is stored as true only when both
                            // are on, and turning it off writes false.
                            if (!filterOn && isChecked) {
                                ToastUtil.show("请先开启滤镜")
                                (extra as SwitchCompat).isChecked = false
                            } else {
                                MMKVUtil.putBoolean("SAVE_RAW", isChecked && filterOn)
                            }
                        }
                        "触屏拍摄" -> MMKVUtil.putBoolean("TOUCH_SHOT", isChecked)
                    }
                }
            }
        }
    }
}
