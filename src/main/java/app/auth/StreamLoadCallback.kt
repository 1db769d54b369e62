/*
 * Adapts a Retrofit stream request to a ResultListener, passing the parsed list and the request
 * type to onStreams, or reporting failure through onError with the same type. On a 301 or 302 with
 * a Location header, it rebuilds the API client against the redirected host and sends the same
 * request again, with a fresh callback. Every other outcome ends in onError.
 */
package app.auth

import com.velbevel.devplayer.models.StreamDataModel
import app.data.CredentialPrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import interfaces.ResultListener

class StreamLoadCallback(
    val callback: ResultListener?,
    val type:String
) : Callback<ArrayList<StreamDataModel>> {

    /**
     * Network or parsing failures are reported only by type, and the Throwable is dropped.
     */
    override fun onFailure(call: Call<ArrayList<StreamDataModel>>, t: Throwable) {
        callback?.onError(type)
    }

    override fun onResponse(
        call: Call<ArrayList<StreamDataModel>>,
        response: Response<ArrayList<StreamDataModel>>
    ) {
        // A successful response with a null body falls through to the status-code switch, where a
        // 2xx code reaches the else branch and reports an error.
        if (response.isSuccessful) {
            response.body()?.let {
                callback?.onStreams(it,type)
                return
            }
        }

        when (response.raw().code) {
            301, 302 -> {
                val location = response.raw().header("Location")
                if (location != null) {
                    // Retry against the server the request was redirected to
                    val lastRedirectUrl = location.split("/player_api.php")[0]

                    try {
                        val apiService = ApiFactory.createRetrofit(lastRedirectUrl).create(ApiService::class.java)
                        // Missing stored credentials are sent as empty strings.
                        apiService.getStreams(
                            CredentialPrefs.prefs?.getString("username","")?:"",
                            CredentialPrefs.prefs?.getString("password","")?:"",
                            type
                        )?.enqueue(StreamLoadCallback(callback, type))
                    } catch (e: Exception) {
                        // Failures while building the client for the redirected host are reported
                        // as ordinary errors.
                        callback?.onError(type)
                    }
                } else {
                    callback?.onError(type)
                }
            }

            else -> callback?.onError(type)

        }
    }
}
