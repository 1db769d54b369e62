/*
 * Starts a get_series_info request when the view model is created and exposes the reply through
 * LiveData. A null value covers every failure: a missing id, a call that could not be built, a
 * non-2xx status or a failed request.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import models.VodInfoModel
import repository.DetailRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Loads get_series_info of [seriesId] once; detailData gets the answer, or null when the call fails. */
class SeriesDetailViewModel(repository: DetailRepository, seriesId: String?) : ViewModel() {
    private val data = MutableLiveData<VodInfoModel?>()
    val detailData: LiveData<VodInfoModel?> get() = data

    init {
        val call = try {
            seriesId?.let { repository.getSeriesInfo(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Without a call, the LiveData gets null immediately so observers are not left waiting;
        // setValue requires the main thread.
        if (call == null) data.value = null
        call?.enqueue(object : Callback<VodInfoModel?> {
            override fun onResponse(call: Call<VodInfoModel?>, response: Response<VodInfoModel?>) {
                // A 2xx reply with an empty body also posts null.
                data.postValue(if (response.isSuccessful) response.body() else null)
            }

            override fun onFailure(call: Call<VodInfoModel?>, t: Throwable) {
                t.printStackTrace()
                data.postValue(null)
            }
        })
    }
}
