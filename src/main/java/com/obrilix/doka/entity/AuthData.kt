package com.obrilix.doka.entity

import androidx.annotation.Keep

/**
 * 授权数据
 * @param user_id 用户ID
 * @param token token值
 * @param nickname 昵称
 */
@Keep
data class AuthData(
    val user_id: String?,
    val token: String?,
    val nickname: String?
)
