/*
 * Focus listener that builds one ButtonFocusListener and forwards every focus change to it. Null
 * backgrounds are filled with button1_drawable for focus and button_white otherwise.
 */
package app.auth

import android.content.Context
import android.view.View
import android.widget.Button
import com.velbevel.swordsiptv.R

/** ButtonFocusListener with the app's default button backgrounds when none are given. */
class ButtonFocusListenerAlt @JvmOverloads constructor(
    button: Button?,
    context: Context,
    focusBackgroundRes: Int? = null,
    normalBackgroundRes: Int? = null
) : View.OnFocusChangeListener {
    /**
     * Defaults are resolved here, so a null passed explicitly from Java acts like an omitted
     * argument.
     */
    private val listener = ButtonFocusListener(
        button, context, focusBackgroundRes ?: R.drawable.button1_drawable, normalBackgroundRes ?: R.drawable.button_white
    )

    override fun onFocusChange(v: View, hasFocus: Boolean) = listener.onFocusChange(v, hasFocus)
}
