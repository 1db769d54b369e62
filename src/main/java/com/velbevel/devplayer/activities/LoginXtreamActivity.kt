/*
 * Checks the three fields, normalises the server URL and asks the server whether the login is
 * valid. Only an answer with auth 1 writes the URL, username and password to CredentialPrefs, sets
 * the login type and saves the login to the multi-user list before LoginCallback continues. An
 * unusable URL, a rejected login or a network error is reported through LoginCallback.onError, and
 * an empty field through the field's own error, so nothing is stored in those cases.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.EditText
import app.auth.ApiFactory
import app.auth.LoginCallback
import app.callbacks.BaseActivity
import app.data.CredentialPrefs
import app.prefs.AppPreferences
import app.util.AppUtils
import com.velbevel.devplayer.models.UserAuthModelClass
import com.velbevel.swordsiptv.R
import kotlinx.android.synthetic.main.activity_login_xtream.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.applyTheme

/**
 * Xtream-Codes login: the server URL, username and password are checked with player_api.php and
 * stored only when the server accepts them (auth 1); LoginCallback then opens the import.
 */
class LoginXtreamActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_login_xtream)
        // An edit from the multi-user screen arrives with the saved login filled in.
        et_server_url.setText(intent.getStringExtra("url"))
        et_username.setText(intent.getStringExtra("username"))
        et_password.setText(intent.getStringExtra("password"))
        btn_login.setOnClickListener { login() }
    }

    private fun login() {
        // The first empty field in screen order gets the error and the focus. Later fields are not
        // checked until it is filled.
        for (field in listOf<EditText>(et_server_url, et_username, et_password)) {
            if (field.text.toString().trim().isEmpty()) {
                field.error = getString(R.string.required)
                field.requestFocus()
                return
            }
        }
        // Stream URLs are built as {url}live/..., so the stored server URL ends with a slash.
        val url = et_server_url.text.toString().trim().let { if (it.endsWith("/")) it else "$it/" }
        val username = et_username.text.toString().trim()
        val password = et_password.text.toString().trim()
        val callback = LoginCallback(this)
        // Retrofit refuses a base URL that is no http(s) URL.
        val call = try {
            ApiFactory.createService(url)?.getUserAuth(username, password)
        } catch (e: IllegalArgumentException) {
            null
        }
        // A null call comes either from the exception above or from a null service. Both are
        // reported as an invalid URL, before any progress is shown.
        if (call == null) {
            callback.onError(getString(R.string.url_not_valid))
            return
        }
        AppUtils.showProgress(this)
        call.enqueue(object : Callback<UserAuthModelClass?> {
            override fun onResponse(call: Call<UserAuthModelClass?>, response: Response<UserAuthModelClass?>) {
                // A missing body, missing user info or any auth other than 1 counts as a rejected
                // login. HTTP error responses also land here, because Retrofit calls onFailure
                // only when no response arrives.
                if (response.body()?.userInfo?.auth != 1) {
                    callback.onError(getString(R.string.invalid_login))
                    return
                }
                // These are written before saveCurrentUser, which reads the new entry back from
                // these prefs.
                CredentialPrefs.prefs?.edit()?.putString("url", url)?.putString("username", username)
                    ?.putString("password", password)?.apply()
                AppPreferences.editor?.putString("login_type", "xtream code api")?.apply()
                // The username serves as the entry's name. "replace" is the key of the edited
                // entry sent by MultiUserActivity, or null for a new login.
                MultiUserActivity.saveCurrentUser(username, intent.getStringExtra("replace"))
                callback.onSuccess()
            }

            override fun onFailure(call: Call<UserAuthModelClass?>, t: Throwable) {
                callback.onError(getString(R.string.server_error))
            }
        })
    }
}
