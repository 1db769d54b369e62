/*
 * A single no-argument notification; each implementer decides what to reload.
 */
package callbacks

/**
 * Told after the add-to-playlist dialog has closed, so a screen can reload its playlists.
 */
interface PlaylistChangeListener {
    fun onPlaylistChanged()
}
