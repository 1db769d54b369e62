/*
 * Builds a Retrofit call for a series' details from the saved server and login; missing prefs
 * become empty strings.
 */
package repository

import app.auth.ApiFactory
import app.data.CredentialPrefs
import models.VodInfoModel
import retrofit2.Call

/** get_series_info of the stored account. */
class DetailRepository {
    /**
     * Returns the call without executing it, or null when createService gives null.
     */
    fun getSeriesInfo(seriesId: String): Call<VodInfoModel?>? {
        val prefs = CredentialPrefs.prefs
        return ApiFactory.createService(prefs?.getString("url", "") ?: "")?.getSeriesInfo(
            prefs?.getString("username", "") ?: "",
            prefs?.getString("password", "") ?: "",
            "get_series_info",
            seriesId
        )
    }
}
