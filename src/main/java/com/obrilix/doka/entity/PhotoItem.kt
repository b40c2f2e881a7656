/*
 * Pairs a photo's content URI with its capture time and whether it came from the app.
 */
package com.obrilix.doka.entity

import android.net.Uri

data class PhotoItem(
    val uri: Uri,
    val dateTaken: Long,
    val fromApp: Boolean
)
