package app.auth

import android.os.Handler
import android.os.Looper
import app.prefs.AppPreferences
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

object ApiFactory {

    fun createService(baseUrl: String?): ApiService? {
        // A null base URL becomes empty, which fails the "https" prefix check and so gets the
        // plain client.
        val url = baseUrl.orEmpty()
        val okHttpClient = if (url.startsWith("https")) {
            TlsClientFactory.create()
        } else {
            createHttpClient()
        }

        return Retrofit.Builder().apply {
            baseUrl(withSlash(url))
            client(okHttpClient)
            addConverterFactory(GsonConverterFactory.create(Gson()))
            callbackExecutor(mainThread)
        }.build().create(ApiService::class.java)
    }

    /**
     * One shared instance, so every client built by createHttpClient uses the same value.
     */
    val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    fun createHttpClient(): OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(1, TimeUnit.MINUTES)
        readTimeout(1, TimeUnit.MINUTES)
        addInterceptor(loggingInterceptor)
        // Every request carries the user agent chosen in the general settings.
        addInterceptor { chain ->
            val agent = AppPreferences.prefs?.getString("userAgent", "Example Player") ?: "Example Player"
            chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build())
        }
    }.build()

    /** Callbacks run on the main thread (Retrofit only chooses it by itself on a Dalvik VM). */
    private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

    /** Retrofit needs a base URL that ends with a slash; the stored server URL may lack it. */
    private fun withSlash(url: String): String = if (url.endsWith("/")) url else "$url/"

    /**
     * Chooses the client the same way as createService but returns the built object without
     * creating ApiService.
     */
    fun createRetrofit(baseUrl: String?): Retrofit {
        val url = baseUrl.orEmpty()
        val okHttpClient = if (url.startsWith("https")) {
            TlsClientFactory.create()
        } else {
            createHttpClient()
        }

        return Retrofit.Builder().apply {
            baseUrl(withSlash(url))
            client(okHttpClient)
            addConverterFactory(GsonConverterFactory.create(Gson()))
            callbackExecutor(mainThread)
        }.build()
    }
}
