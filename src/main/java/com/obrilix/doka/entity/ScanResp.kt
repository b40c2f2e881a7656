/*
 * Holds a scan result whose compose reason and camera filter are optional and default to null.
 */
package com.obrilix.doka.entity

import androidx.annotation.Keep

@Keep
data class ScanResp(
    val templatePicUrl: String,
    val exifFocalLength: Float,
    val composeReason: String? = null,
    val aiCameraFilter: AiCameraFilterModel? = null,
)
