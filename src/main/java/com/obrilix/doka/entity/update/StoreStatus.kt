/*
 * Gson model of per-store flags, one Boolean for each of six app stores.
 */
package com.obrilix.doka.entity.update

import com.google.gson.annotations.SerializedName

/**
 * Defaults make every store false when the constructor is called without arguments.
 */
data class StoreStatus(
    @SerializedName("huawei")
    val huawei: Boolean = false,
    @SerializedName("xiaomi")
    val xiaomi: Boolean = false,
    @SerializedName("honor")
    val honor: Boolean = false,
    @SerializedName("oppo")
    val oppo: Boolean = false,
    @SerializedName("vivo")
    val vivo: Boolean = false,
    @SerializedName("tencent")
    val tencent: Boolean = false
)
