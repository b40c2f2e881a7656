/*
 * Keeps the chosen extension mode as a string under one MMKV key; a missing or unrecognized stored
 * value reads back as NONE.
 */
package com.obrilix.doka.camerabase.helper

import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.library.util.MMKVUtil

object CameraExtensionPrefs {

  private const val KEY_CAMERA_EXTENSION_MODE = "CAMERA_EXTENSION_MODE"

  var enabledMode: CameraExtensionMode
    get() = CameraExtensionMode.fromValue(
      MMKVUtil.getString(KEY_CAMERA_EXTENSION_MODE, CameraExtensionMode.NONE.mmkvValue)
    )
    set(value) { MMKVUtil.putString(KEY_CAMERA_EXTENSION_MODE, value.mmkvValue) }
}
