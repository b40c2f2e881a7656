package com.obrilix.doka.http

import com.obrilix.doka.entity.BaseRespEntity
import com.obrilix.doka.entity.CameraData
import com.obrilix.doka.entity.update.CheckUpdateReq
import com.obrilix.doka.entity.update.VersionUpdateResp
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 后端接口
 */
interface ApiService {
    /** 兑换会员码 */
    @FormUrlEncoded
    @POST("api/vip/redeem")
    fun redeemVipCode(@Field("code") code: String): Call<BaseRespEntity<Any?>>

    /** 上传取景帧，识别场景并返回构图建议 */
    @Multipart
    @POST("api/scene/upload")
    fun uploadFrame(
        @Part file: MultipartBody.Part,
        @Part("scene") scene: RequestBody,
        @Part("orientation") orientation: RequestBody,
        @Part("frameIndex") frameIndex: RequestBody,
        @Part("zoom") zoom: RequestBody,
        @Part("aiFilter") aiFilter: RequestBody,
        @Part("timestamp") timestamp: RequestBody,
    ): Call<BaseRespEntity<CameraData>>

    /** 检查新版本 */
    @POST("api/app/checkUpdate")
    fun checkUpdate(@Body req: CheckUpdateReq): Call<BaseRespEntity<VersionUpdateResp>>
}
