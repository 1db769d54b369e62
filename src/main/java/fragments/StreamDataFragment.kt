/*
 * Adds an asynchronous list to MessageFragment. load reads on a new thread, and postValue hands
 * the list to the main thread, where the observer stores it in streamList and calls showStreams.
 * Subclasses supply showStreams and call load.
 */
package fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.callbacks.ResultObserver
import com.velbevel.devplayer.models.StreamDataModel

/**
 * A fragment whose streams are read from the store off the main thread; the list arrives through
 * streams (ResultObserver's default case), which stores it and calls showStreams().
 */
abstract class StreamDataFragment : MessageFragment() {
    @JvmField
    var streamList: ArrayList<StreamDataModel>? = null

    val streams = MutableLiveData<ArrayList<StreamDataModel>>()

    abstract fun showStreams()

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        streams.observe(viewLifecycleOwner, ResultObserver(this, 5) as Observer<ArrayList<StreamDataModel>>)
    }

    /** Reads the list of this type and category on a worker thread and posts it to streams. */
    fun load(type: String, categoryId: String) {
        // The application context keeps the worker from holding the activity. Each call starts its
        // own thread with no cancellation, so overlapping loads post in the order they finish and
        // the last one posted stays.
        val context = requireContext().applicationContext
        Thread { streams.postValue(loadStreams(context, type, categoryId)) }.start()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
