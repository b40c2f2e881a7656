package com.obrilix.doka.entity

/**
 * Request body cho đăng ký
 */
data class RegisterReq(
    val phone: String,
    val code: String,
    val password: String
)
