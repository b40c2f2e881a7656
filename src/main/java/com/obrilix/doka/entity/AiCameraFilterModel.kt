package com.obrilix.doka.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * AI 相机滤镜模型
 *
 * @param filterName 滤镜名称
 * @param reason 选择该滤镜的原因
 */
@Keep
data class AiCameraFilterModel(
    @SerializedName("FilterName")
    val filterName: String?,
    @SerializedName("Reason")
    val reason: String?
)
