package com.obrilix.doka.entity

/**
 * 统一请求实体
 * @param timestamp 时间戳
 * @param client_version 客户端版本号
 * @param data 数据
 */
data class BaseReqEntity<T>(
    val timestamp: Long = System.currentTimeMillis(),
    val client_version: String = "1.0.0",
    val data: T,
)
