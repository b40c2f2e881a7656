package com.obrilix.doka.entity

import android.net.Uri

/**
 * Entity cho một ảnh trong thư viện
 */
data class GalleryImageItem(
    val uri: Uri,
    val dateTaken: Long,
    val name: String,
    val path: String,
    val orientation: Int,
    val width: Int,
    val height: Int
)
