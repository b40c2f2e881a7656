package com.obrilix.doka.entity

/**
 * Request body cho đổi số điện thoại
 */
data class UpdatePhoneReq(
    val old_phone: String,
    val new_phone: String,
    val code: String
)
