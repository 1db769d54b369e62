/*
 * Drives the settings screens under Robolectric and checks both what the user sees and what each
 * click leaves in storage. What the user sees means toasts, started intents and field errors;
 * storage means AppPreferences, CredentialPrefs, ParentalControl or the playlist store. Every test
 * starts from the demo credentials written by signIn, so URL building and provider calls use
 * Provider.url. Screens are built through open, which runs the full setup lifecycle. Several tests
 * read a setting back through a second, newly opened screen, which shows the change was stored and
 * applied to later activities, not only held by the first one.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.auth.ApiFactory
import app.auth.SessionUtils
import app.auth.StreamLauncher
import app.data.CredentialPrefs
import app.data.ParentalControl
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import fragments.loadCategories
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Provider

/** The settings grid and screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter rather than a stored value, so every read goes through AppPreferences.prefs at call
     * time; the !! fails the test at once if the preferences are not set up.
     */
    private val prefs get() = AppPreferences.prefs!!

    @Before
    fun signIn() {
        // Runs before every test; commit writes synchronously, so the values are in place before
        // any activity reads them during setup.
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url).putString("username", "demo").putString("password", "demo").commit()
    }

    /**
     * setup drives the activity through create, start and resume and makes it visible, so views
     * and click handlers are ready when the test gets it.
     */
    private inline fun <reified T : Activity> open() = Robolectric.buildActivity(T::class.java).setup().get()
    /**
     * Only the latest toast is read, so each check must follow the click that should produce it
     * with no other toast in between.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Clicks the screen's back arrow and asserts the activity is finishing; the click result it
     * returns is ignored by callers.
     */
    private fun back(a: Activity) = a.findViewById<View>(R.id.ivBack).performClick().also { assertTrue(a.isFinishing) }

    @Test
    fun gridTilesOpenTheirScreens() {
        val a = open<NewSettingsActivity>()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // A 2000 × 20000 layout makes the RecyclerView bind every tile at once, so
        // findViewHolderForAdapterPosition returns a holder for each position instead of null for
        // tiles off screen.
        rv.measure(2000, 20000); rv.layout(0, 0, 2000, 20000)
        // Each tile becomes a label: the started class's short name without package and without
        // the Activity suffix, or else the intent's data string, plus ":action" when an action is
        // set; BackUpActivity started with action BackUp gives "BackUp:BackUp".
        val opened = (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            // nextStartedActivity takes the oldest unread intent, so every click must start
            // exactly one activity for the labels to line up with adapter positions.
            val i = shadowOf(a).nextStartedActivity
            (i.component?.shortClassName?.substringAfterLast('.')?.removeSuffix("Activity") ?: i.dataString) + (i.action?.let { ":$it" } ?: "")
        }
        // Order follows adapter positions. The last tile starts a VIEW intent with no component,
        // so its label is built from the data string plus the action.
        assertEquals(listOf("GeneralSetting", "CustomizationSetting", "EPGSettings", "StreamFormat", "TimeFormat",
            "ParentalControl", "ShowExternalPlayerList", "PlayerSelection", "AppLanguage", "SpeedTest", "Clear", "Theme",
            "BackUp:BackUp", "BackUp:restore", "AppUpdate", "OtherApp", "About",
            "https://docs.example/document/pub:android.intent.action.VIEW"), opened)
        // The grid finishes on back, and so does a sub-screen opened on its own.
        back(a)
        back(open<StreamFormatActivity>())
    }

    @Test
    fun languageStoredAndApplied() {
        val a = open<AppLanguageActivity>()
        // Built before the click: the expected toast is the language name followed by the shared
        // "selected" text.
        val announced = "French " + a.getString(R.string.language_selected)
        // Child 2 of the radio group is the entry the test expects to be French.
        a.findViewById<RadioGroup>(R.id.rg_language).getChildAt(2).performClick()
        assertEquals(announced, toast())
        // The locale is read from a different screen opened afterwards, which shows the choice is
        // stored and applied to new activities.
        assertEquals("fr", open<ClearActivity>().resources.configuration.locales[0].language)
        back(a)
        // Leaving the language screen starts the dashboard.
        assertEquals(NewDashboardActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun themeTimeAndStreamFormats() {
        open<ThemeActivity>().findViewById<RadioButton>(R.id.radio_theme2).performClick()
        // The theme is read on another newly opened screen, so it must have been stored and
        // applied at creation.
        assertEquals(R.style.AppTheme2, shadowOf(open<AboutActivity>()).callGetThemeResId())

        open<TimeFormatActivity>().findViewById<RadioButton>(R.id.radio_24).performClick()
        // With the 24-hour choice, the time is exactly two digits, a colon and two digits, so any
        // AM/PM suffix fails the match.
        assertTrue(SessionUtils.getTime().matches(Regex("\\d\\d:\\d\\d")))

        val f = open<StreamFormatActivity>()
        // Two radio buttons and one checkbox are clicked in turn; each is expected to write its
        // own preference key.
        listOf(R.id.radio_m3u8, R.id.radio_cast_ts, R.id.checkboxCastRedirection).forEach { f.findViewById<View>(it).performClick() }
        assertEquals(listOf(".m3u8", ".ts", true), listOf(prefs.getString("live_format", null),
            prefs.getString("cast_live_format", null), prefs.getBoolean("isRedirectionCastEnable", false)))
        // A live URL is the stored server URL, then live/user/password/, the stream id and the
        // chosen live_format: Provider.url + "live/demo/demo/101.m3u8".
        assertEquals("${Provider.url}live/demo/demo/101.m3u8", StreamLauncher.buildLiveUrl("101"))
    }

    @Test
    fun generalSwitchesAndUserAgent() {
        val a = open<GeneralSettingActivity>()
        // Each switch is expected to be on at first: one click must store false, and reading with
        // default true tells a stored false apart from a missing key.
        mapOf(R.id.checkbox_auto_boot to "autoBootEnable", R.id.checkbox_auto_play to "auto_play_live_channel",
            R.id.checkbox_parental to "hideParentalLockedCat", R.id.checkbox_auto_update to "autoDataUpdateEnable").forEach { (id, key) ->
            a.findViewById<CheckBox>(id).performClick()
            // The key doubles as the assertion message, so a failure names the preference.
            assertFalse(key, prefs.getBoolean(key, true))
        }
        a.findViewById<EditText>(R.id.editTextUserAgent).setText("Tester/2")
        a.findViewById<View>(R.id.buttonUserAgentSave).performClick()
        // it.request is the request as the client finally sent it, so a header added inside the
        // app's HTTP client shows up here, proving the saved user agent is applied.
        ApiFactory.createHttpClient().newCall(Request.Builder().url(Provider.url + "sw.json").build()).execute().use {
            assertEquals("Tester/2", it.request.header("User-Agent"))
        }
        back(a)
    }

    @Test
    fun parentalPinAndLockedCategory() {
        val import = open<ImportActivity>()
        // The import must finish first so the parental screen has imported live categories to
        // list.
        Provider.waitFor { import.isFinishing }
        val a = open<ParentalControlActivity>()
        val pins = listOf(R.id.et_old_pin, R.id.et_new_pin, R.id.et_confirm_pin).map { a.findViewById<EditText>(it) }
        val old = pins[0]
        fun save(vararg texts: String) {
            pins.zip(texts).forEach { (e, s) -> e.setText(s) }
            a.findViewById<View>(R.id.btn_save_pin).performClick()
        }
        // With no PIN stored yet, the old-PIN field is hidden and the first save needs only the
        // new and confirm fields.
        assertEquals(View.GONE, old.visibility)
        // zip pairs fields and texts in order: old, new, confirm.
        save("", "1234", "1234")
        assertEquals(a.getString(R.string.pin_saved), toast())
        save("0000", "5678", "5678")
        // A wrong old PIN puts an error on that field and leaves the stored PIN at 1234.
        assertEquals(a.getString(R.string.wrong_pin), old.error.toString())
        assertEquals("1234", ParentalControl(a).getPassword(""))

        val l = a.findViewById<LinearLayout>(R.id.ll_categories)
        // Category checkboxes are keyed by their label so News and Sports can be addressed by
        // name.
        val box = (0 until l.childCount).map { l.getChildAt(it) as CheckBox }.associateBy { it.text.toString() }
        // A lock click only takes effect with the current PIN in the old-PIN field: with 1234 the
        // Sports click sticks, and with an empty field the News click is undone and a toast asks
        // for the PIN.
        old.setText("1234"); box.getValue("Sports").performClick()
        old.setText(""); box.getValue("News").performClick()
        assertFalse(box.getValue("News").isChecked)
        assertEquals(a.getString(R.string.enter_current_pin), toast())
        // Only the tail of the loaded live categories is compared, so entries the loader puts
        // earlier do not affect the check.
        assertEquals(listOf("News"), loadCategories(a, "live", null).map { it.categoryName }.takeLast(1))
    }

    @Test
    fun customizationAndClearData() {
        open<CustomizationSettingActivity>().findViewById<View>(R.id.checkbox_hide_all_movie_cat).performClick()
        val a = open<ClearActivity>()
        // The hide-All switch is checked through loadCategories, which must then leave out the All
        // movie category.
        assertFalse(loadCategories(a, "movie", null).any { it.categoryName == "All" })

        val db = PlaylistDatabase.getInstance()
        val movie = arrayListOf(StreamDataModel().apply { streamId = "201"; streamType = "movie" })
        // The same movie goes into both favourite and recent_watch, so both clear actions have
        // something to delete.
        listOf("favourite", "recent_watch").forEach { db.insert(movie, it, false) }
        val items = a.findViewById<LinearLayout>(R.id.ll_clear_items)
        for (position in listOf(1, 5)) { // recent movies, favourite movies
            items.getChildAt(position).performClick()
            // Each row asks for confirmation in a dialog, and its yes button must be pressed
            // before anything is deleted.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
            // Idling the main looper runs the posted deletion and toast before they are checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(a.getString(R.string.delete_successfully), toast())
        }
        // The sum is zero only when both movie lists are empty.
        assertEquals(0, db.getItems("favourite", "movie").size + db.getItems("recent_watch", "movie").size)
    }

    @Test
    fun aboutTermsAndOtherApps() {
        val about = open<AboutActivity>()
        about.findViewById<View>(R.id.tv_terms).performClick()
        assertEquals(TermsConditionActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
        val terms = open<TermsConditionActivity>()
        // The shadow WebView records the last URL loaded; the terms come from a packaged asset
        // file.
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        back(terms)
        val other = open<OtherAppActivity>()
        other.findViewById<View>(R.id.tvInstallXtreamPlayer).performClick()
        // In the test environment the install action is expected to end in the not-supported
        // toast.
        assertEquals(other.getString(R.string.device_not_supported), toast())
        back(other)
    }
}
