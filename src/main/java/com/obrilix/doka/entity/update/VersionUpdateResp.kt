/*
 * Gson model of an update-check reply: the offered version, update type, description, APK link and
 * store flags.
 */
package com.obrilix.doka.entity.update

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle any missing value.
 */
data class VersionUpdateResp(
    @SerializedName("versionName")
    val versionName: String?,
    @SerializedName("versionCode")
    val versionCode: Int?,
    @SerializedName("updateType")
    val updateType: Int?,
    @SerializedName("updateDesc")
    val updateDesc: String?,
    @SerializedName("apkUrl")
    val apkUrl: String?,
    @SerializedName("storeStatus")
    val storeStatus: StoreStatus?
)
