/*
 * Describes one camera option entry; only selected can change after construction.
 */
package com.obrilix.doka.entity

import app.camera.options.CameraOption

data class CameraOptionItem(
    val name: String,
    val type: CameraOption,
    val iconRes: Int,
    val enabled: Boolean = true,
    var selected: Boolean = false
)
