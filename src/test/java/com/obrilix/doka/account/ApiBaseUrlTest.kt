package com.obrilix.doka.account

import app.camera.config.ApiServiceInitializer
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The backend base URL comes from the doka.api.baseUrl setting: a call made through the app's
 * one Retrofit instance reaches the server named there.
 */
@RunWith(RobolectricTestRunner::class)
class ApiBaseUrlTest {

    @Test
    fun redeemCallGoesToTheConfiguredServer() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        var request = ""
        server.createContext("/") { exchange ->
            request = exchange.requestMethod + " " + exchange.requestURI.path + " " +
                exchange.requestBody.readBytes().decodeToString()
            val answer = """{"code":1,"message":"兑换码无效","data":null}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        try {
            System.setProperty("doka.api.baseUrl", "http://localhost:${server.address.port}/")

            val response = ApiServiceInitializer.ApiService.redeemVipCode("DOKA2025").execute()

            assertEquals("POST /api/vip/redeem code=DOKA2025", request)
            assertEquals(1, response.body()!!.code)
            assertEquals("兑换码无效", response.body()!!.message)
        } finally {
            server.stop(0)
        }
    }
}
