/*
 * Turns the app-update request outcome into one of two listener calls: onSuccess with a non-null
 * body, or onError with one fixed message.
 */
package app.auth

import callbacks.AppUpdateListener
import com.velbevel.devplayer.models.AppUpdateDataModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateCallback(val listener: AppUpdateListener) : Callback<AppUpdateDataModel> {

    override fun onResponse(call: Call<AppUpdateDataModel>, response: Response<AppUpdateDataModel>) {
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                listener.onSuccess(body)
            } else {
                // A 2xx reply with no body, a non-2xx reply and a network failure all give the
                // same message, so the listener cannot tell them apart.
                listener.onError("Something went wrong, Please try again")
            }
        } else {
            listener.onError("Something went wrong, Please try again")
        }
    }

    override fun onFailure(call: Call<AppUpdateDataModel>, t: Throwable) {
        listener.onError("Something went wrong, Please try again")
    }
}
