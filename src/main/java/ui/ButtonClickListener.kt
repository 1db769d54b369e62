/*
 * Click listener keyed by case; only 9 acts, and then host must be an OtherAppActivity, while
 * other cases ignore clicks.
 */
package ui

import android.view.View
import com.velbevel.devplayer.activities.OtherAppActivity

/** Numbered click actions; 9 = OtherAppActivity "install media player" (its store page). */
class ButtonClickListener(private val host: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (case) {
            9 -> (host as OtherAppActivity).openStore("com.example.mediaplayer")
        }
    }
}
