/*
 * A plain holder: whoever fetches the movie info pushes it in with setMovieInfo, and the detail
 * screen observes movieInfo.
 */
package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import models.VodInfoModel

/** Holds the movie's get_vod_info answer for the detail screen. */
class MovieInfoViewModel : ViewModel() {
    private val info = MutableLiveData<VodInfoModel?>()
    val movieInfo: LiveData<VodInfoModel?> get() = info

    fun setMovieInfo(model: VodInfoModel?) {
        // postValue can be called from any thread, such as a Retrofit callback; a null model is
        // stored as it is.
        info.postValue(model)
    }
}
