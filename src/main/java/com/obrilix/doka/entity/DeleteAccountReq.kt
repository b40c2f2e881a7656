package com.obrilix.doka.entity

/**
 * 删除用户请求
 *
 * @param reason 删除原因
 */
data class DeleteAccountReq(
    val reason: String?,
)
