/*
 * Replaces the add-to-playlist dialog with the create-playlist dialog, passing the stream model
 * and listener on.
 */
package app.auth

import android.app.Dialog
import android.content.Context
import android.view.View
import callbacks.PlaylistChangeListener
import com.velbevel.devplayer.models.StreamDataModel

/**
 * "New playlist" in the add-to-playlist dialog: hides that dialog and opens the create dialog.
 */
class NewPlaylistClickListener(
    private val dialog: Dialog,
    private val context: Context,
    private val model: StreamDataModel,
    private val listener: PlaylistChangeListener?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // hide rather than dismiss keeps the dialog object alive, so it can be shown again later.
        dialog.hide()
        DialogUtils.showCreatePlaylistDialog(context, model, listener)
    }
}
