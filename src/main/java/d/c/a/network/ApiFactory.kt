package d.c.a.network

import app.network.AppApi
import app.network.DownloadApi
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiFactory {
    /**
     * Built once on first use. The synchronized lock makes concurrent first callers share one
     * Retrofit and one OkHttp client.
     */
    private val retrofitClient: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createRetrofit()
    }

    fun  getWebApi(): AppApi {
        return createService(AppApi::class.java)
    }
    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder().apply {
            addCallAdapterFactory(CoroutineCallAdapterFactory())
            addConverterFactory(GsonConverterFactory.create())
            // The system property api.base.url points the app at another server, such as the stand-in
            // in stubs/ on this machine.
            baseUrl(System.getProperty("api.base.url", "https://api.example/"))
            client(createHttpClient())
        }.build()
    }
    fun getRetrofit(): Retrofit {
        return  retrofitClient
    }
    /**
     * Create Retrofit2 API Service
     */
    fun <T: DownloadApi> createService(service: Class<T>): T {
        return getRetrofit().create(service)
    }
    /**
     * Create OkHttp3 Client
     */
    private fun createHttpClient(): OkHttpClient{
        return  OkHttpClient.Builder().apply {
            // Each phase has its own timeout, so a long download or upload that keeps moving is not
            // cut off.
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()
    }
}
