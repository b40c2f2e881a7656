/*
 * Adds app version, user agent and a JSON block of device details as headers on every outgoing
 * request. The JSON is rebuilt from DeviceUtil on each call, logged, and sent as
 * User-Agent-Follow. The changed request is then passed down the chain.
 */
package app.camera.config

import com.alibaba.fastjson.JSONObject
import com.obrilix.doka.library.util.DeviceUtil
import com.obrilix.doka.library.util.LogUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Registered in ApiServiceInitializer's OkHttp client, so it wraps every ApiService call.
 */
internal class DeviceHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once and written under both device_model and device_marketname.
        val marketName: String = DeviceUtil.getMarketName()
        val userAgentFollow = JSONObject()
        userAgentFollow["os_type"] = "Android"
        userAgentFollow["os_version"] = DeviceUtil.osVersion()
        // The same brand and model string goes under both key spellings, for example "Xiaomi
        // 2201123C".
        userAgentFollow["Device-ID"] = DeviceUtil.brand() + " " + DeviceUtil.model()
        userAgentFollow["device_id"] = DeviceUtil.brand() + " " + DeviceUtil.model()
        // The same UUID is written under both key spellings, deviceUUID and device_uuid.
        userAgentFollow["deviceUUID"] = DeviceUtil.getDeviceUUID()
        userAgentFollow["device_uuid"] = DeviceUtil.getDeviceUUID()
        userAgentFollow["device_model"] = marketName
        userAgentFollow["device_marketname"] = marketName
        userAgentFollow["env"] = "product"
        userAgentFollow["doka_version"] = "1.3.1"
        userAgentFollow["flavor"] = "store"
        // Serialized into a single line so it can be sent as one header value.
        val followValue = userAgentFollow.toJSONString()
        LogUtil.MLogger.d("userAgentFollow: $followValue")

        // addHeader appends rather than replaces, so a header already set on the original request
        // stays alongside these.
        val request: Request = chain.request()
            .newBuilder()
            .addHeader("App-Version", "1.3.1")
            .addHeader("User-Agent", DeviceUtil.userAgent())
            .addHeader("User-Agent-Follow", followValue)
            .addHeader("Jwt-Token", "")
            .build()

        return chain.proceed(request)
    }
}
