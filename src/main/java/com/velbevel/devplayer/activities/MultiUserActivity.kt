/*
 * Keeps the saved logins as a JSON array in the app prefs and shows each one as a row with a
 * sign-in button and a profile menu. Entries are identified by server URL plus username, so a
 * login saved again replaces its earlier entry. saveCurrentUser writes each new entry and also
 * derives the numeric userId from that key. Signing in copies an entry back into CredentialPrefs
 * and the login type before continuing through LoginCallback, while M3U entries go through
 * LoginHelper instead.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import app.auth.LoginCallback
import app.auth.showProfileMenu
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.data.CredentialPrefs
import app.prefs.AppPreferences
import callback.ItemActionCallback
import com.velbevel.swordsiptv.R
import kotlinx.android.synthetic.main.activity_multi_user.*
import org.json.JSONArray
import org.json.JSONObject
import utils.LoginHelper
import utils.applyTheme

/**
 * The saved logins. Choosing one signs in as it; its profile menu edits (the login screen filled in,
 * the entry replaced on success) or deletes it; "add user" opens the login entry.
 */
class MultiUserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_multi_user)
        btn_add_user.setOnClickListener(ActionClickListener(this, 7))
    }

    // Refreshed on every resume, so a login added or edited meanwhile shows up.
    override fun onResume() {
        super.onResume()
        // Rows are rebuilt from scratch so none appear twice. delete calls this method directly to
        // redraw the list.
        ll_users.removeAllViews()
        for (user in savedUsers()) {
            val row = LinearLayout(this)
            val name = Button(this)
            // An entry with a blank name shows its username instead, followed by the server URL in
            // brackets.
            name.text = user.optString("name").ifBlank { user.optString("username") } + "  (" + user.optString("url") + ")"
            name.setOnClickListener { signIn(user) }
            val menu = ImageButton(this)
            menu.setImageResource(android.R.drawable.ic_menu_more)
            menu.setOnClickListener { view ->
                showProfileMenu(this, view, object : ItemActionCallback {
                    override fun onAction(action: Int) {
                        // Profile menu action 0 edits the entry; any other action deletes it.
                        if (action == 0) edit(user) else delete(user)
                    }
                })
            }
            row.addView(name, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(menu)
            ll_users.addView(row)
        }
    }

    private fun signIn(user: JSONObject) {
        // M3U entries sign in from their stored m3u_url and name, and CredentialPrefs is not
        // touched on this path.
        if (user.optString("login_type") == "xtream code m3u") {
            LoginHelper.login(this, user.optString("m3u_url"), user.optString("name"), credentials = true, finishCaller = false)
            return
        }
        // Copies the entry back so the import and the API use this login, then saves it again so
        // it becomes the current userId. replace is null because the key already matches the
        // entry.
        CredentialPrefs.prefs?.edit()?.putString("url", user.optString("url"))
            ?.putString("username", user.optString("username"))?.putString("password", user.optString("password"))?.apply()
        AppPreferences.editor?.putString("login_type", "xtream code api")?.apply()
        saveCurrentUser(user.optString("name"), null)
        LoginCallback(this).onSuccess()
    }

    private fun edit(user: JSONObject) {
        val m3u = user.optString("login_type") == "xtream code m3u"
        val intent = Intent(this, if (m3u) M3uLoginActivity::class.java else LoginXtreamActivity::class.java)
        intent.putExtra("url", user.optString("url"))
        intent.putExtra("username", user.optString("username"))
        intent.putExtra("password", user.optString("password"))
        // The key lets saveCurrentUser drop the old entry even when the edit changes the URL or
        // the username.
        intent.putExtra("replace", keyOf(user))
        startActivity(intent)
    }

    private fun delete(user: JSONObject) {
        // Removes every entry with this key, then redraws the rows.
        store(savedUsers().filter { keyOf(it) != keyOf(user) })
        onResume()
    }

    companion object {
        private fun keyOf(user: JSONObject) = user.optString("url") + "|" + user.optString("username")

        /** The saved logins (pref "saved_users", a JSON array), oldest first. */
        @JvmStatic
        fun savedUsers(): List<JSONObject> {
            // A missing pref, or null prefs, yields an empty list.
            val array = JSONArray(AppPreferences.prefs?.getString("saved_users", "[]") ?: "[]")
            return (0 until array.length()).map { array.getJSONObject(it) }
        }

        private fun store(users: List<JSONObject>) {
            AppPreferences.editor?.putString("saved_users", JSONArray(users).toString())?.apply()
        }

        /**
         * Saves the login now stored in CredentialPrefs and the app prefs under [name], in place of
         * an entry with the same server and username and of the entry keyed [replace] (an edit), and
         * makes its id the current "userId" that the store keeps each user's rows under.
         */
        @JvmStatic
        fun saveCurrentUser(name: String, replace: String?) {
            val user = JSONObject()
                .put("name", name)
                .put("url", CredentialPrefs.prefs?.getString("url", "") ?: "")
                .put("username", CredentialPrefs.prefs?.getString("username", "") ?: "")
                .put("password", CredentialPrefs.prefs?.getString("password", "") ?: "")
                .put("login_type", AppPreferences.getLoginType())
                .put("m3u_url", AppPreferences.prefs?.getString("m3u_url", "") ?: "")
            // The same key also feeds the userId below. String.hashCode can be negative, and
            // masking it with 0x7fffffff keeps the low 31 bits, so a hash of -1 becomes
            // 2147483647.
            val key = keyOf(user)
            // The new entry goes last, which keeps the oldest-first order of the rest. Entries
            // that match either its own key or the replaced key are dropped first.
            store(savedUsers().filter { keyOf(it) != key && keyOf(it) != replace } + user)
            // Numeric, as the store's queries compare userid with it unquoted.
            AppPreferences.editor?.putString("userId", (key.hashCode().toLong() and 0x7fffffff).toString())?.apply()
        }
    }
}
