package com.obrilix.doka.entity

/**
 * Request body cho đổi mật khẩu
 */
data class UpdatePasswordReq(
    val old_password: String?,
    val new_password: String,
    val code: String?
)
