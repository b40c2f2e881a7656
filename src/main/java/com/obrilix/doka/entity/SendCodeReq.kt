package com.obrilix.doka.entity

/**
 * Request body cho gửi mã
 */
data class SendCodeReq(
    val phone: String,
    val type: Int
)
