/*
 * Copies ApiFactory's client with newBuilder, so its settings stay, and limits its connections to
 * the modern and compatible TLS specs, without cleartext.
 */
package app.auth

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

/** The client for https servers: the plain client (timeouts, logging, user agent) with TLS specs set. */
object TlsClientFactory {
    fun create(): OkHttpClient = ApiFactory.createHttpClient().newBuilder()
        .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
        .build()
}
