/*
 * Builds two playlist dialogs around a StreamDataModel. One creates a new playlist with a stream
 * type picked from a spinner. The other lists existing playlists so the stream can be added to a
 * chosen one. The list dialog checks the playlist table for a duplicate before inserting, shows a
 * toast with the outcome, then dismisses and notifies the PlaylistChangeListener. Both dialogs use
 * a transparent window, so their own layout supplies the visible background.
 */
package app.auth

import adapters.PlaylistAdapter
import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.PlaylistChangeListener
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import app.ref.CastHolder
import ui.VerticalLayoutAnimation

object DialogUtils {

    @JvmStatic
    fun showCreatePlaylistDialog(context: Context, model: StreamDataModel, listener: PlaylistChangeListener?) {
        // The stream type is kept in a shared holder. The spinner callback updates it, and
        // PlaylistCreateListener reads the latest selection when Create is clicked.
        val streamType = CastHolder<String>()
        // Seeds the holder with the model's current type, so Create has a value even if the user
        // never touches the spinner.
        streamType.value=model.streamType
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.create_new_playlist_alertbox)
        // Everything, including show(), runs only when the dialog has a window; without one the
        // dialog is never shown.
        dialog.window?.let {
            val cancelButton: Button = dialog.findViewById(R.id.btn_cancel)
            val createButton: Button = dialog.findViewById(R.id.btn_create)
            val spinner = dialog.findViewById<Spinner>(R.id.spinner)
            // Entry order fixes the spinner positions: 0 movies, 1 series, 2 live. The when blocks
            // below map type strings to these positions and back, so all three must change
            // together.
            val spinnerArrayList = ArrayList<String>()
            spinnerArrayList.add(context.getString(R.string.movies))
            spinnerArrayList.add(context.getString(R.string.series))
            spinnerArrayList.add(context.getString(R.string.live))


            val spinnerArrayAdapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item, spinnerArrayList
            )
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
            spinner.adapter = spinnerArrayAdapter
            // Preselects the entry for the model's type. Any other value sets no selection, so the
            // spinner stays on its first entry, movies.
            when (streamType.value) {
                "movie" -> {
                    spinner.setSelection(0)
                }
                "series" -> {
                    spinner.setSelection(1)
                }
                "live" -> {
                    spinner.setSelection(2)
                }
            }
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Any position other than 1 or 2 maps to movie, so after a selection the
                    // holder always holds one of the three types.
                    streamType.value = when (position) {
                        1 -> "series"
                        2 -> "live"
                        else -> "movie"
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
            cancelButton.setOnClickListener(DialogDismissListener(dialog, 1))

            val etCreatePlaylist = dialog.findViewById<EditText>(R.id.et_create_playlist)
            createButton.setOnClickListener(
                PlaylistCreateListener(
                    etCreatePlaylist,
                    context,
                    dialog,
                    model,
                    streamType,
                    listener
                )
            )
            createButton.onFocusChangeListener =
                ButtonFocusListenerAlt(
                    createButton,
                    context,
                    null,
                    null
                )
            cancelButton.onFocusChangeListener =
                ButtonFocusListenerAlt(
                    cancelButton,
                    context,
                    null,
                    null
                )
            // A transparent window background leaves only the layout's own drawable visible around
            // the content.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.show()
        }

    }

    /**
     * Opens the add-to-playlist dialog for one stream. The header text and icon get their own
     * click listeners, built from the same dialog, model and listener.
     */
    @JvmStatic
    fun showPlaylistDialog(context: Context, model: StreamDataModel, listener: PlaylistChangeListener?) {
        val dialog = Dialog(context)
        val window = dialog.window
        val layoutParams = window?.attributes
        // The window animation style is set before setContentView and show(), so it applies when
        // the dialog first opens.
        layoutParams?.windowAnimations = R.style.DialogAnimationBottomToTop
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_playlist_dialog)
        dialog.window?.let {
            val playlistRecyclerView = dialog.findViewById<RecyclerView>(R.id.playlist_recyclerView)
            val tvNewPlaylist = dialog.findViewById<TextView>(R.id.tv_new_playlist)
            val ivCreatePlaylist = dialog.findViewById<ImageView>(R.id.iv_create_playlist)

            playlistRecyclerView?.let {
                VerticalLayoutAnimation.setupRecyclerView(1, false, it)
            }

            tvNewPlaylist?.setOnClickListener(NewPlaylistClickListener(dialog, context, model, listener))
            ivCreatePlaylist?.setOnClickListener(SortOrCastListener(dialog, context, model, listener))

            // Playlist categories are read synchronously from the local database, queried with the
            // model's stream type, before the adapter is built.
            val catList = PlaylistDatabase(context).getPlaylistCategories(
                "playlist_category",
                model.streamType,
                true
            )

            val playlistAdapter =
                PlaylistAdapter(context, catList, object: PlaylistAdapter.OnCategoryClickListener {
                    override fun onCategoryClick(category: CategoryModel) {
                        // Copies the chosen playlist's name and id into the passed-in model
                        // itself. The model handed to insert below therefore carries the chosen
                        // playlist, and the caller's object keeps these values after the dialog
                        // closes.
                        model.categoryName=category.categoryName
                        model.categoryId= category.categoryId
                        var isContains = false
                        val playlistDatabase = PlaylistDatabase(context)
                        var cursor: Cursor? = null
                        try {
                            var strQuery: String? = null;
                            var queryArgs: Array<String>? = null
                            // Sets the duplicate lookup key. Series are matched on series_id
                            // unless login_type is the m3u variant, in which case they use
                            // stream_id like movies and live streams. For example, a series under
                            // the default login_type checks series_id, user id and this playlist
                            // id.
                            if (model.streamType == "series") {
                                if (AppPreferences.sharedPreferences?.getString(
                                        "login_type",
                                        "xtream code api"
                                    ) == "xtream code m3u"
                                ) {
                                    strQuery = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=?  LIMIT 1"
                                    // A missing preference store or userId becomes "-1", so the
                                    // lookup then matches rows stored under that id.
                                    queryArgs = arrayOf(
                                        "${model.streamId}",
                                        AppPreferences.sharedPreferences?.getString("userId", "-1") ?: "-1",
                                        "${category.categoryId}"
                                    )
                                } else {
                                    strQuery = "SELECT * FROM table_playlist_stream WHERE series_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                                    queryArgs = arrayOf(
                                        "${model.seriesId}",
                                        AppPreferences.sharedPreferences?.getString("userId", "-1") ?: "-1",
                                        "${category.categoryId}"
                                    )
                                }
                            } else{
                                strQuery = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                                queryArgs = arrayOf(
                                    "${model.streamId}",
                                    AppPreferences.sharedPreferences?.getString("userId", "-1") ?: "-1",
                                    "${category.categoryId}"
                                )
                            }
                            // The readable handle is kept on the database object so the finally
                            // block can close it after the query.
                            playlistDatabase.database = playlistDatabase.readableDatabase
                            if (playlistDatabase.database != null) {
                                cursor = playlistDatabase.database?.rawQuery(strQuery, queryArgs)
                            }
                            cursor?.moveToFirst()
                            // Any matching row (LIMIT 1 allows at most one) marks the stream as
                            // already in this playlist; a null cursor counts as zero rows.
                            isContains = (cursor?.count ?: 0) > 0
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A failed lookup is treated as a duplicate, so nothing is inserted
                            // and the already-added toast shows.
                            isContains = true
                        } finally {
                            // Cursor and database are closed on every path, including after an
                            // exception, before the insert below opens a fresh PlaylistDatabase.
                            cursor?.close()
                            playlistDatabase.database?.close()
                        }
                        if (!isContains) {
                            val list = ArrayList<StreamDataModel>()
                            list.add(model)
                            // The success message appears only when insert reports at least
                            // one inserted row. Zero rows show no message.
                            if (PlaylistDatabase(context).insert(list, "playlist", false) > 0) {
                                ToastUtils.makeText(
                                    context,
                                    context.getString(R.string.added_to_playlist),
                                    2000,
                                    1
                                ).show()
                            }
                        } else {
                            ToastUtils.makeText(
                                context,
                                context.getString(R.string.already_added),
                                3000,
                                3
                            ).show()
                        }

                        // Dismissal and the change callback run after both branches, so the
                        // listener fires even when nothing was inserted.
                        dialog.dismiss()
                        listener?.onPlaylistChanged()
                    }
                })

            playlistRecyclerView?.adapter = playlistAdapter

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }

    }
}
