/*
 * Maps a requested class to a new instance by exact class equality, so a subclass is not matched.
 * EpgViewModel gets the repository, MovieInfoViewModel takes none, and anything else throws
 * IllegalArgumentException.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import repository.AppRepository
import viewmodel.EpgViewModel
import viewmodels.MovieInfoViewModel

/** Builds the view models that work on [repository]. */
class ViewModelFactory(private val repository: AppRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        EpgViewModel::class.java -> EpgViewModel(repository)
        MovieInfoViewModel::class.java -> MovieInfoViewModel()
        else -> throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
    } as T
}
