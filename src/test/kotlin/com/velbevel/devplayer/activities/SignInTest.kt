/*
 * Walks the sign-in flows from the welcome screen against the stub provider. It checks what each
 * flow leaves in CredentialPrefs, AppPreferences, the saved-user list and the playlist store.
 * Screens are chained by follow: a click on one screen, then started waits for the intent of the
 * next screen, and follow builds that screen from it, so a test moves the way a user would.
 * Refused logins are checked by the absence of a started screen, by empty stored credentials and
 * by the saved-user count. The last test shows that a missing credential sends the dashboard back
 * to the welcome screen.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.swordsiptv.R
import fragments.ALL_CATEGORY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.Provider

/** Signing in from the Welcome screen against the stubs/ provider: Xtream, M3U, multi-user, the dashboard's check. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /** Waits for [from] (or a screen it started before) to start a [T] screen and returns its intent. */
    private inline fun <reified T : Activity> started(from: Activity): Intent {
        // nextStartedActivity returns null once no intents are left, which ends generateSequence.
        // Each poll therefore drains every intent started so far and keeps the first one for T.
        // Intents for other screens are discarded and cannot be found by a later call.
        var found: Intent? = null
        Provider.waitFor {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == T::class.java.name }
                ?.also { found = it } != null
        }
        return found!!
    }

    /** Clicks [button] of [from] and opens the [T] screen it starts. */
    private inline fun <reified T : Activity> follow(from: Activity, button: Int): T {
        from.findViewById<android.view.View>(button).performClick()
        // The next screen is built from the intent actually started, so its extras reach it.
        return Robolectric.buildActivity(T::class.java, started<T>(from)).setup().get()
    }

    private fun welcome() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    private fun fillXtream(act: Activity, url: String, user: String, pass: String) {
        act.findViewById<EditText>(R.id.et_server_url).setText(url)
        act.findViewById<EditText>(R.id.et_username).setText(user)
        act.findViewById<EditText>(R.id.et_password).setText(pass)
    }

    /**
     * Reads with default "", so a missing key and an empty value give the same result.
     */
    private fun stored(key: String) = CredentialPrefs.prefs!!.getString(key, "")

    private fun loginXtream(user: String, pass: String): ImportActivity {
        // Each call starts from a new welcome screen.
        val login = follow<LoginXtreamActivity>(welcome(), R.id.tv_login_with_xtreamcode_api)
        fillXtream(login, Provider.url, user, pass)
        return follow<ImportActivity>(login, R.id.btn_login)
    }

    @Test
    fun xtreamLoginImportsIntoTheStoreAndOpensTheDashboard() {
        val import = loginXtream("demo", "demo")
        // A successful login stores url, username and password, the login type and the userLogin
        // flag.
        assertEquals(listOf(Provider.url, "demo", "demo"), listOf("url", "username", "password").map(::stored))
        assertEquals("xtream code api", AppPreferences.getLoginType())
        assertTrue(AppPreferences.prefs!!.getBoolean("userLogin", false))

        // The guide is imported last, then the dashboard opens.
        val epg = Robolectric.buildActivity(ImportEPGActivity::class.java, started<ImportEPGActivity>(import)).setup().get()
        started<NewDashboardActivity>(epg)
        // A new database handle on the import screen's context reads what the import stored.
        val db = PlaylistDatabase(import)
        assertEquals(listOf("News", "Sports"), db.getCategories("live").map { it.categoryName })
        assertEquals(listOf("Radio"), db.getCategories("radio").map { it.categoryName })
        // With ALL_CATEGORY, streams of every category come back in one list, in the order
        // asserted here.
        assertEquals(listOf("Demo News", "World Report", "Sport One"), db.getStreams("live", ALL_CATEGORY).map { it.name })
        assertEquals(listOf("Demo FM"), db.getStreams("radio", ALL_CATEGORY).map { it.name })
        assertEquals(3, db.getStreams("movie", ALL_CATEGORY).size)
        assertEquals(listOf("Harbour Lights"), db.getStreams("series", ALL_CATEGORY).map { it.name })

        // A complete login stays on the dashboard; its multi-user icon leads to the saved logins.
        val dashboard = Robolectric.buildActivity(NewDashboardActivity::class.java).setup().get()
        // With complete credentials the dashboard starts no other screen when opened.
        assertNull(shadowOf(dashboard).nextStartedActivity)
        dashboard.findViewById<ImageView>(R.id.ivMultiUser).performClick()
        assertEquals(MultiUserActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun xtreamLoginRefusesEmptyFieldsBadUrlAndWrongPassword() {
        val login = follow<LoginXtreamActivity>(welcome(), R.id.tv_login_with_xtreamcode_api)
        val button = login.findViewById<Button>(R.id.btn_login)
        // Each field in turn holds a single space while the others stay valid, so a space-only
        // value must count as empty.
        for (field in listOf(R.id.et_server_url, R.id.et_username, R.id.et_password)) {
            fillXtream(login, Provider.url, "demo", "demo")
            login.findViewById<EditText>(field).setText(" ")
            button.performClick()
            assertEquals(login.getString(R.string.required), login.findViewById<EditText>(field).error)
        }
        fillXtream(login, "not a url", "demo", "demo")
        button.performClick()
        assertEquals(login.getString(R.string.url_not_valid), ShadowToast.getTextOfLatestToast())

        fillXtream(login, Provider.url, "demo", "wrong")
        button.performClick()
        // A wrong password is only known from the server's reply, so the test waits for the toast;
        // nothing is stored and no user is saved.
        Provider.waitFor { ShadowToast.getTextOfLatestToast() == login.getString(R.string.invalid_login) }
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", stored("url"))
        assertEquals("", stored("username"))
        assertEquals(0, MultiUserActivity.savedUsers().size)
    }

    private fun importM3u(password: String): ImportM3uActivity {
        val login = follow<M3uLoginActivity>(welcome(), R.id.tv_load_your_playlist_url)
        // The password is part of the playlist URL, so a wrong one is refused by the server.
        login.findViewById<EditText>(R.id.et_p3).setText("${Provider.url}get.php?username=demo&password=$password&type=m3u_plus&output=ts")
        // The playlist is submitted with btn_negative.
        return follow<ImportM3uActivity>(login, R.id.btn_negative)
    }

    @Test
    fun m3uPlaylistImportKeepsCategoriesAndStreamUrlsAndARefusedOneChangesNothing() {
        val import = importM3u("demo")
        started<NewDashboardActivity>(import)
        assertEquals("xtream code m3u", AppPreferences.getLoginType())
        // Server URL and credentials are taken out of the playlist URL and stored as for the other
        // login.
        assertEquals(listOf(Provider.url, "demo", "demo"), listOf("url", "username", "password").map(::stored))
        val db = PlaylistDatabase(import)
        // Here Radio appears among the live categories.
        assertEquals(listOf("News", "Sports", "Radio"), db.getCategories("live").map { it.categoryName })
        assertEquals(listOf("Action", "Comedy"), db.getCategories("movie").map { it.categoryName })
        val movies = db.getStreams("movie", ALL_CATEGORY).associate { it.name to it.streamIdOrUrl }
        // Movie entries keep full stream URLs of the form server/movie/user/password/id.extension.
        assertEquals("${Provider.url}movie/demo/demo/202.mkv", movies["Iron Harbour"])
        assertTrue(db.getStreams("series", ALL_CATEGORY).all { it.streamIdOrUrl!!.startsWith("${Provider.url}series/demo/demo/") })

        val refused = importM3u("wrong")
        Provider.waitFor { refused.isFinishing }
        // The refused import finishes and leaves the stored password, the single saved user and
        // the three imported movies unchanged.
        assertEquals(listOf("demo", "demo"), listOf(stored("password"), MultiUserActivity.savedUsers().single().optString("password")))
        assertEquals(3, db.getStreams("movie", ALL_CATEGORY).size)
    }

    @Test
    fun m3uLoginRefusesEmptySpacedAndNonUrlInput() {
        val login = follow<M3uLoginActivity>(welcome(), R.id.tv_load_your_playlist_url)
        val field = login.findViewById<EditText>(R.id.et_p3)
        val button = login.findViewById<Button>(R.id.btn_negative)
        button.performClick()
        assertEquals(login.getString(R.string.required), field.error)
        for ((text, message) in listOf("http://a b.com/get.php" to R.string.remove_white_space, "abc" to R.string.url_not_valid)) {
            field.setText(text)
            button.performClick()
            assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast())
        }
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", stored("url"))
    }

    @Test
    fun multiUserListsAddsAndSignsInAsAChosenUser() {
        loginXtream("demo", "demo")
        // Two different logins leave two saved users.
        loginXtream("guest", "guest123")
        val users = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
        val list = users.findViewById<LinearLayout>(R.id.ll_users)
        assertEquals(2, list.childCount)

        // Add user leads back to the welcome screen.
        follow<WelcomeActivity>(users, R.id.btn_add_user)

        ((list.getChildAt(0) as LinearLayout).getChildAt(0) as Button).performClick()
        // The first row's first child is its sign-in button; clicking it stores that user's
        // credentials and starts the import.
        started<ImportActivity>(users)
        // The first saved user, demo, is now stored, even though guest signed in last.
        assertEquals(listOf(Provider.url, "demo", "demo"), listOf("url", "username", "password").map(::stored))
    }

    @Test
    fun dashboardWithIncompleteLoginOpensTheLoginScreen() {
        // Each round writes all three values and then blanks one; every blank key must send the
        // dashboard to the welcome screen. The key is the assertion message.
        for (missing in listOf("username", "password", "url")) {
            val edit = CredentialPrefs.prefs!!.edit()
            mapOf("url" to Provider.url, "username" to "demo", "password" to "demo").forEach { (k, v) -> edit.putString(k, v) }
            edit.putString(missing, "").commit()
            val dashboard = Robolectric.buildActivity(NewDashboardActivity::class.java).setup().get()
            assertEquals(missing, WelcomeActivity::class.java.name, shadowOf(dashboard).nextStartedActivity?.component?.className)
        }
    }
}
