/*
 * Reads the stored url, username and password and requests the account once in onCreate. The
 * result is rendered by showInfo. Success, network failure and an exception while building the
 * request all end in showInfo, which also hides the progress view. A null body or null fields show
 * placeholders instead of failing.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.auth.ApiFactory
import app.auth.ApiService
import app.callbacks.BaseActivity
import app.data.CredentialPrefs
import com.velbevel.swordsiptv.R
import models.AccountInfoModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the signed-in account as the provider reports it: user, status, expiry, connections.
 */
class AccountInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_info)
        // A missing preferences object or a missing key gives empty strings, and these still go
        // into the request.
        val url = CredentialPrefs.prefs?.getString("url", "") ?: ""
        val username = CredentialPrefs.prefs?.getString("username", "") ?: ""
        val password = CredentialPrefs.prefs?.getString("password", "") ?: ""
        try {
            // Without an action player_api.php answers with the account's user_info.
            ApiFactory.createRetrofit(url).create(ApiService::class.java)
                .getAccountInfo(username, password, null)
                ?.enqueue(object : Callback<AccountInfoModel?> {
                    override fun onResponse(call: Call<AccountInfoModel?>, response: Response<AccountInfoModel?>) {
                        // An error status gives a null body, which shows the same placeholders as
                        // a failure.
                        showInfo(response.body())
                    }

                    override fun onFailure(call: Call<AccountInfoModel?>, t: Throwable) {
                        showInfo(null)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            showInfo(null)
        }
    }

    /**
     * Touches views, so it must run on the main thread; Retrofit's enqueue delivers its callbacks
     * there on Android.
     */
    fun showInfo(model: AccountInfoModel?) {
        findViewById<View>(R.id.include_progress_bar)?.visibility = View.GONE
        val info = model?.userInfo
        findViewById<TextView>(R.id.tv_username)?.text = info?.username ?: "-"
        // Without info, the status row shows the init-failure text instead of a dash.
        findViewById<TextView>(R.id.tv_status)?.text = info?.status ?: getString(R.string.init_fail)
        // The expiry is seconds since the epoch, held as a string, and is multiplied by 1000
        // because Date takes milliseconds. For example, "60" becomes 60000 ms. A null or
        // non-numeric value shows a dash.
        val expiry = info?.expDate?.toLongOrNull()
        findViewById<TextView>(R.id.tv_expiry)?.text = if (expiry == null) "-" else
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(expiry * 1000L))
        // The active count defaults to 0 and the limit to a dash, for example "1 / 2", or "0 / -"
        // with no info.
        findViewById<TextView>(R.id.tv_connections)?.text =
            "${info?.activeCons ?: "0"} / ${info?.maxConnections ?: "-"}"
    }
}
