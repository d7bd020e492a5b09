/*
 * Holds one lazily built Retrofit shared by the app, with 30-second timeouts, Gson conversion, and
 * an interceptor that stamps each request with headers. The base URL is read only at build time. A
 * new RikiApplication.BASE_URL therefore applies only after reset() clears the cache and the next
 * read of instance rebuilds it. Services created earlier keep the old URL.
 */
package vn.evtaria.riki._re.domain

import android.os.Build
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vn.evtaria.riki._re.base.RikiApplication

@Suppress("unused")
class AppRetrofit {
    companion object {
        private var INSTANCE: Retrofit? = null

        val instance: Retrofit
            get() {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: this.buildRetrofit().also { INSTANCE = it }
                }
            }

        /**
         * Build retrofit instance.
         */
        private fun buildRetrofit(): Retrofit {
            //Init httpClient
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)

            //Add the interceptor to the client builder.
            httpClient.addInterceptor { chain ->
                val original = chain.request()
                val originalHttpUrl = original.url

                val url = originalHttpUrl.newBuilder()
                // TOKEN is read each time a request runs, not when the client is built, so a new
                // login token applies without a reset.
                val request = original.newBuilder()
                    .addHeader("Authorization", "Bearer ${RikiApplication.TOKEN}")
                    .addHeader(
                        "platform",
                        "Android-${Build.MODEL}-${Build.VERSION.SDK_INT}-2.4.0"
                    )
                    .url(url.build())
                    .build()
                chain.proceed(request)
            }

            return Retrofit.Builder()
                .baseUrl(RikiApplication.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                // Callbacks run on the main thread, as Retrofit does by itself on a device.
                .callbackExecutor { RikiApplication.mainHandler.post(it) }
                .build()
        }

        val remoteDBProtocols: IRemoteDBProtocols
            get() = instance.create(IRemoteDBProtocols::class.java)

        fun reset() {
            INSTANCE = null
        }
    }
}
