/*
 * Fetches sw.json from the stored server URL, records the update link in updateUrl and returns the
 * version string.
 */
package auth

import app.auth.ApiFactory
import app.data.CredentialPrefs
import java.io.IOException
import java.util.concurrent.Callable

/** Reads the published app version from the provider's sw.json (base URL = the stored server URL). */
object AppUpdateSource : Callable<String> {
    /** Where the last check found the update ("" until then). */
    @Volatile
    @JvmField
    var updateUrl = ""

    override fun call(): String {
        val url = CredentialPrefs.prefs?.getString("url", "") ?: ""
        // A missing trailing slash is added, because a Retrofit base URL must end in "/"; "srv"
        // becomes "srv/".
        val response = ApiFactory.createService(if (url.endsWith("/")) url else "$url/")
            ?.getAppUpdate()?.execute() ?: throw IOException("no update service")
        // A failed request throws IOException rather than returning an empty version. A successful
        // response with no body gives "" for both the link and the version.
        if (!response.isSuccessful) throw IOException("sw.json: HTTP " + response.code())
        updateUrl = response.body()?.url ?: ""
        return response.body()?.version ?: ""
    }
}
