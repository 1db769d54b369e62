package app.auth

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

        return jd.z_2.b_2().apply {
            a(url)
            b = okHttpClient
            d.add(kd.a_2(q9.h_2()))
        }.b().b(ApiService::class.java)
    }

    /**
     * One shared instance, so every client built by createHttpClient uses the same value.
     */
    val responseCache: gd.b_2 = gd.b_2().apply {
        b = 4
    }

    fun createHttpClient(): sc.d0_2 = sc.d0_2(sc.d0_2.a_2().apply {
        b(1, TimeUnit.MINUTES)
        d(1, TimeUnit.MINUTES)
        a(responseCache)
    })

    /**
     * Chooses the client the same way as createService but returns the built object without
     * creating ApiService.
     */
    fun createRetrofit(baseUrl: String?): jd.z_2 {
        val url = baseUrl.orEmpty()
        val okHttpClient = if (url.startsWith("https")) {
            TlsClientFactory.create()
        } else {
            createHttpClient()
        }

        return jd.z_2.b_2().apply {
            a(url)
            b = okHttpClient
            d.add(kd.a_2(q9.h_2()))
        }.b()
    }
}
