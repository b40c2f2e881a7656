/*
 * Builds the app's Retrofit client for the ApiService interface only on first use, then reuses it
 * for every call. The builder lambda sets up OkHttp with 30 second connect, read and write
 * timeouts and a logging interceptor with logging off. DeviceHeaderInterceptor is added after it,
 * so device headers go on every request.
 */
package app.camera.config

import com.obrilix.doka.http.ApiService
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiServiceInitializer {

    /**
     * Kept as a lambda so it runs once, inside lazy, when ApiService is first read.
     */
    private val createApiService: () -> ApiService
        = {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE

            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(DeviceHeaderInterceptor())
                .build()

            // The base URL is read from the doka.api.baseUrl setting; the placeholder is the default.
            Retrofit.Builder()
                .baseUrl(System.getProperty("doka.api.baseUrl", "https://api.service.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(com.obrilix.doka.http.ApiService::class.java)
        }

    /**
     * The default lazy mode is synchronized, so threads that read ApiService at the same time
     * still get one shared instance.
     */
    private val lazyApiService = lazy(createApiService)

    val ApiService: ApiService by lazyApiService
}
