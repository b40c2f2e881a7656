/*
 * Describes the installed build, platform and channel when asking for updates.
 */
package com.obrilix.doka.entity.update

data class CheckUpdateReq(
    val platform: String = "android",
    val versionCode: Int,
    val versionName: String,
    val channel: String = "official"
)
