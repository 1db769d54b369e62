/*
 * Declares four events that an implementer must handle. Only onFavouriteChanged carries a value, a
 * Boolean state.
 */
package callback

/**
 * What a stream list hears back from the stream options menu.
 */
interface ActionCallback {
    fun onAddToPlaylist()
    fun onFavouriteChanged(state: Boolean)
    fun onPlaylistChanged()
    fun onDeleted()
}
