/*
 * A Retrofit callback that sends a get_vod_info reply either to onSuccess, together with the
 * original stream model, or to onError with the type string.
 */
package utils

import com.velbevel.devplayer.models.StreamDataModel
import common.VodInfoListener
import models.VodInfoModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Hands the get_vod_info answer for [model] to [listener]; an empty or failed answer is an error of [type]. */
class VodInfoResponseCallback(
    private val model: StreamDataModel,
    private val listener: VodInfoListener,
    private val type: String
) : Callback<VodInfoModel?> {

    override fun onResponse(call: Call<VodInfoModel?>, response: Response<VodInfoModel?>) {
        val body = response.body()
        // Success needs both a 2xx status and a body whose info is non-null; an error status, an
        // empty body or a missing info all go to onError.
        if (response.isSuccessful && body?.info != null) {
            listener.onSuccess(model, body)
        } else {
            listener.onError(type)
        }
    }

    override fun onFailure(call: Call<VodInfoModel?>, t: Throwable) {
        // Network and conversion failures are logged and then reported exactly like a bad answer,
        // so the listener cannot tell the two apart.
        t.printStackTrace()
        listener.onError(type)
    }
}
