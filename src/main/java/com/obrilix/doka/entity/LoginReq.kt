package com.obrilix.doka.entity

/**
 * Request body cho đăng nhập
 */
data class LoginReq(
    val phone: String,
    val password: String?,
    val code: String?,
    val login_type: Int
)
