/*
 * Robolectric tests of the browsing screens, run against a store filled from the test server.
 * @Before clears the three types, signs in and runs ImportActivity until it finishes. Helper
 * methods lay lists out at a fixed size to read row names, find the popup ListView among the
 * window views so options-menu items can be clicked by id, and click dialog buttons, idling the
 * main looper after each step so posted work runs. The tests cover category search, sort and open;
 * stream search and detail navigation; favourites; playlists; and the recently watched list
 * together with the dashboard's replay.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.clearCache
import app.data.CredentialPrefs
import app.prefs.SortPrefs
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.swordsiptv.R
import fragments.FAVOURITE_CATEGORY
import fragments.RECENT_CATEGORY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Provider
import java.time.Duration

/** Categories, streams, favourites, playlists and recently watched, on the store ImportActivity fills from the stubs/ server. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @Before
    fun importFromServer() {
        // Each of the three types is cleared before the import refills the store, so every test
        // starts from the server's data.
        listOf("live", "movie", "series").forEach { clearCache(it) }
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url)
            .putString("username", "demo").putString("password", "demo").commit()
        val import = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        // The import finishes its own activity when it is done, so isFinishing signals that the
        // store is ready.
        Provider.waitFor { import.isFinishing }
    }

    /**
     * Advances the main looper by 400 ms of fake time, which runs the tasks posted or delayed up
     * to that point.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    private fun rows(rv: RecyclerView): List<View> {
        // A list that is not attached has no size; 1000 by 3000 px is tall enough for every test
        // row to be bound as a child.
        rv.measure(1000, 3000)
        rv.layout(0, 0, 1000, 3000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Every row is expected to contain a tv_name text view.
     */
    private fun names(rv: RecyclerView) = rows(rv).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
    private fun list(a: android.app.Activity) = a.findViewById<RecyclerView>(R.id.recyclerView)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun categories(type: String) = Robolectric.buildActivity(CategoryActivity::class.java,
        Intent().putExtra("type", type)).setup().get().also { idle() }

    private fun streams(i: Intent) = Robolectric.buildActivity(StreamActivity::class.java, i).setup().get().also { idle() }

    private fun streams(type: String, category: String) =
        streams(Intent().putExtra("type", type).putExtra("category_id", category))

    /**
     * A depth-first search that returns the first ListView found in the view tree, or null when
     * there is none.
     */
    private fun find(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** Long-clicks a row: the options menu's shown items by id, each clicking its item. */
    private fun menu(a: StreamActivity): Map<Int, () -> Unit> {
        // Long-clicking the first row opens its options popup.
        rows(list(a))[0].performLongClick()
        // The list is reversed so the newest window, the popup just shown, is searched first;
        // firstNotNullOf throws when no window holds a ListView.
        val popup = WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { find(it) }
        // Each entry clicks its adapter position and then idles, which lets a test first check
        // which items are shown and run one afterwards.
        return (0 until popup.adapter.count).associate { i ->
            (popup.adapter.getItem(i) as MenuItem).itemId to { popup.performItemClick(null, i, 0); idle() }
        }
    }

    /**
     * Clicks a view in the most recent dialog and then idles.
     */
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick().also { idle() }

    @Test
    fun categoriesListSearchSortAndOpen() {
        // Every category list starts with these three fixed entries, followed by the server's
        // categories for that type.
        val fixed = listOf("All", "Favourites", "Recently watched")
        mapOf("movie" to listOf("Action", "Comedy"), "series" to listOf("Drama"), "radio" to listOf("Radio"))
            .forEach { (type, cats) -> assertEquals(fixed + cats, names(list(categories(type)))) }
        val a = categories("live")
        val rv = list(a)
        assertEquals(fixed + listOf("News", "Sports"), names(rv))
        // Matching ignores case, since "spo" finds Sports.
        a.findViewById<EditText>(R.id.et_search).setText("spo")
        idle()
        assertEquals(listOf("Sports"), names(rv))
        // Clearing the search restores the full list before it is sorted.
        a.findViewById<EditText>(R.id.et_search).setText("")
        a.findViewById<View>(R.id.iv_sort).performClick()
        // Choosing Z to A stores sort value "3" under live_category; the fixed entries stay on top
        // while the server categories reverse.
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rb_ztoa).isChecked = true
        dialogClick(R.id.btn_positive)
        assertEquals("3", SortPrefs.getSortValue("live_category"))
        assertEquals(fixed + listOf("Sports", "News"), names(rv))
        // the stream lists' category button reads the same order
        val f = Robolectric.buildActivity(StreamFragmentActivity::class.java, Intent().putExtra("type", "live")).setup().get()
        f.findViewById<View>(R.id.tv_category).performClick()
        assertEquals(fixed + listOf("Sports", "News"), names(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)))
        // After the Z to A sort the last row is News, whose category id is "1".
        rows(rv).last().performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(StreamActivity::class.java.name to "1", open.component!!.className to open.getStringExtra("category_id"))
    }

    @Test
    fun streamsListSearchAndOpenDetail() {
        val a = streams("movie", "10")
        // Category 10 holds two movies, in server order.
        assertEquals(listOf("Night Chase", "Iron Harbour"), names(list(a)))
        a.findViewById<EditText>(R.id.et_search).setText("iron")
        idle()
        // idle alone does not settle this filter, so waitFor polls until only the match is shown.
        Provider.waitFor { names(list(a)) == listOf("Iron Harbour") }
        rows(list(a))[0].performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(ShowMovieDetailActivity::class.java.name, detail.component!!.className)
        // The detail intent carries the movie as "model", and Iron Harbour is stream 202.
        assertEquals("202", detail.getParcelableExtra<StreamDataModel>("model")!!.streamId)
        val series = streams("series", "20")
        rows(list(series))[0].performClick()
        assertEquals(ShowSeriesDetailActivity::class.java.name, shadowOf(series).nextStartedActivity.component!!.className)

        val f = Robolectric.buildActivity(StreamFragmentActivity::class.java, Intent().putExtra("type", "movie")).setup().get()
        // Once loaded, the fragment screen lists all three movies.
        Provider.waitFor { (list(f).adapter?.itemCount ?: 0) == 3 }
        // The search icon reveals et_name, and typing "lost" there narrows the list to one title.
        f.findViewById<View>(R.id.iv_search).performClick()
        idle()
        f.findViewById<EditText>(R.id.et_name).setText("lost")
        idle()
        Provider.waitFor { names(list(f)) == listOf("The Lost Umbrella") }
    }

    @Test
    fun favouritesAddedAndRemovedFromTheOptionsMenu() {
        val a = streams("movie", "10")
        val first = menu(a)
        // A stream that is not a favourite offers only the add item, and the item ids are used
        // exactly as they are spelled.
        assertTrue(R.id.favoirte in first && R.id.unfavorite !in first)
        first.getValue(R.id.favoirte)()
        assertEquals(a.getString(R.string.add_to_fav), toast())
        menu(a).let { assertTrue(R.id.unfavorite in it && R.id.favoirte !in it) }
        // The favourites category lists the stream that was just added.
        val fav = streams("movie", FAVOURITE_CATEGORY)
        assertEquals(listOf("Night Chase"), names(list(fav)))
        menu(fav).getValue(R.id.unfavorite)()
        assertEquals(a.getString(R.string.remove_from_fav), toast())
        // Removing the stream from inside the favourites list also removes its row.
        assertEquals(emptyList<String>(), names(list(fav)))
    }

    @Test
    fun playlistsCreateAddOnceAndRemove() {
        val a = streams("movie", "10")
        fun create(name: String) {
            menu(a).getValue(R.id.add_to_playlist)()
            dialogClick(R.id.iv_create_playlist)
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_create_playlist).setText(name)
            dialogClick(R.id.btn_create)
        }
        // A blank name is rejected with an error on the field, and the create dialog stays the
        // latest one.
        create(" ")
        val field = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_create_playlist)
        assertEquals(a.getString(R.string.please_enter_the_new_playlist_name), field.error.toString())
        create("Mine")
        fun addToPlaylist(row: Int) {
            rows(ShadowDialog.getLatestDialog().findViewById(R.id.playlist_recyclerView))[row].performClick()
            idle()
        }
        addToPlaylist(0)
        assertEquals(a.getString(R.string.added_to_playlist), toast())
        menu(a).getValue(R.id.add_to_playlist)()
        // Adding the same stream to the same playlist again is refused with already_added.
        addToPlaylist(0)
        assertEquals(a.getString(R.string.already_added), toast())
        Thread.sleep(1000) // a playlist's id is the second it was created in
        create("Late")
        // Late is the second row of the playlist dialog, so the stream now sits in both playlists.
        addToPlaylist(1)
        // Creating a name that already exists is refused with a toast.
        create("Mine")
        assertEquals(a.getString(R.string.playlist_name_exist_error), toast())

        val cats = categories("movie")
        // Index 3 is the first playlist row, directly after the three fixed entries.
        assertEquals("Mine", names(list(cats))[3])
        rows(list(cats))[3].performClick()
        val playlist = streams(shadowOf(cats).nextStartedActivity)
        assertEquals(listOf("Night Chase"), names(list(playlist)))
        menu(playlist).getValue(R.id.remove_from_playlist)()
        // Removal needs confirmation through btn_yes.
        dialogClick(R.id.btn_yes)
        assertEquals(a.getString(R.string.remove_from_playlist), toast())
        assertEquals(emptyList<String>(), names(list(playlist)))
        // still in the other playlist
        rows(list(cats))[4].performClick()
        // Row 4 is Late, which still holds the stream.
        assertEquals(listOf("Night Chase"), names(list(streams(shadowOf(cats).nextStartedActivity))))
    }

    @Test
    fun playedChannelIsRecentReplayedAndDeleted() {
        val live = streams("live", "1")
        // Row 1 is stream 102, World Report, as the dashboard replay and the recent list below
        // confirm.
        rows(list(live))[1].performClick()
        assertEquals(StreamLivePlayerActivity::class.java.name, shadowOf(live).nextStartedActivity.component!!.className)
        // the dashboard's Live TV tile replays the last channel (auto_play_live_channel is on by default)
        val dash = Robolectric.buildActivity(NewDashboardActivity::class.java).setup().get()
        dash.findViewById<View>(R.id.llLive).performClick()
        assertEquals("102", shadowOf(dash).nextStartedActivity.getParcelableExtra<StreamDataModel>("model")!!.streamId)

        val recent = streams("live", RECENT_CATEGORY)
        assertEquals(listOf("World Report"), names(list(recent)))
        // Deleting from the recent list also needs confirmation, after which the list is empty.
        menu(recent).getValue(R.id.delete)()
        dialogClick(R.id.btn_yes)
        assertEquals(emptyList<String>(), names(list(recent)))
    }
}
