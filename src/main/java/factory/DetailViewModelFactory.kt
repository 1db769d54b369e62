/*
 * Creates SeriesDetailViewModel from the creation extras. AndroidX puts an activity's intent
 * extras under DEFAULT_ARGS_KEY, so the "model" parcelable there supplies the series id. With no
 * extras or no model, the id is null. Any other class fails the require with an
 * IllegalArgumentException.
 */
package factory

import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.velbevel.devplayer.models.StreamDataModel
import repository.DetailRepository
import viewmodel.SeriesDetailViewModel

/** Builds the series view model for the "model" extra of the screen's intent. */
class DetailViewModelFactory(private val repository: DetailRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        require(modelClass == SeriesDetailViewModel::class.java) { "Unknown ViewModel class ${modelClass.name}" }
        val model = extras[DEFAULT_ARGS_KEY]?.getParcelable<StreamDataModel>("model")
        return SeriesDetailViewModel(repository, model?.seriesId) as T
    }
}
