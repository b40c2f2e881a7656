package com.obrilix.doka.entity

/**
 * 统一响应实体
 * @param code 返回码
 * @param message 消息
 * @param data 数据
 */
data class BaseRespEntity<T>(
    val code: Int = 0,
    val message: String?,
    var data: T
)
