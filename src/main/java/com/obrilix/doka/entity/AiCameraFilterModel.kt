package com.obrilix.doka.entity

import androidx.annotation.Keep

/**
 * AI 相机滤镜模型
 *
 * @param FilterName 滤镜名称
 * @param Reason 选择该滤镜的原因
 */
@Keep
data class AiCameraFilterModel(
    val FilterName: String?,
    val Reason: String?
)
