/*
 * Gives stream fragments an error-message channel and view lookup. The observer is bound to the
 * view's lifecycle, so it is added again each time the view is created and stops with the view. A
 * value posted meanwhile is delivered when the new view starts observing.
 */
package fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.callbacks.ResultObserver

/**
 * Base of the stream fragments: a string resource posted to message is shown as an error toast
 * (ResultObserver case 4), and views are looked up in the fragment's own view.
 */
open class MessageFragment : Fragment() {
    val message = MutableLiveData<Int>()

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message.observe(viewLifecycleOwner, ResultObserver(this, 4) as Observer<Int>)
    }

    /**
     * Returns null before onCreateView returns or after the view is destroyed, so callers must
     * handle null.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
