/*
 * Lists the camera extension modes with their stored string values; a null or unknown value maps
 * to NONE.
 */
package com.obrilix.doka.camerabase.consts

enum class CameraExtensionMode(val mmkvValue: String) {
  NONE("none"),
  AUTO("auto"),
  BOKEH("bokeh"),
  HDR("hdr"),
  NIGHT("night"),
  FACE_RETOUCH("face_retouch");

  companion object {
    fun fromValue(raw: String?): CameraExtensionMode =
      entries.firstOrNull { it.mmkvValue == raw } ?: NONE
  }
}
