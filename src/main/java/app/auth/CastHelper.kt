/*
 * Forwards to the top-level showCastMenu of the same package with unchanged arguments; the full
 * qualifier calls that function and not this member of the same name.
 */
package app.auth

import android.content.Context
import android.view.View
import com.google.android.gms.cast.framework.CastSession
import com.velbevel.devplayer.models.StreamDataModel

/** Asks whether to play the stream here or on the connected Cast device. */
object CastHelper {
    fun showCastMenu(context: Context, anchor: View, model: StreamDataModel, catId: String?, type: String, session: CastSession) =
        app.auth.showCastMenu(context, anchor, model, catId, type, session)
}
