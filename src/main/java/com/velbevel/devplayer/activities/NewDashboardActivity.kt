/*
 * Builds the dashboard's home screen: onCreate hangs click and focus listeners on the menu tiles
 * and icons, sets up Cast on non-TV devices, sends the user to login when stored credentials are
 * incomplete, and creates the VPN manager. The lifecycle methods then pair up: onResume adds the
 * Cast session listener and resumes the VPN manager, while onPause removes that listener and
 * pauses the manager. onStop removes the listener again and takes the manager off VpnStatus's
 * listener lists. The inner CastSessionListener keeps castSession in step with session events. VPN
 * state changes come in through updateVpnState and are passed to the UI thread.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.swordsiptv.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import de.blinkt.openvpn.core.VpnStatus
import app.prefs.AppPreferences
import app.data.CredentialPrefs
import app.callbacks.BaseActivity
import app.callbacks.DashboardClickListener
import app.callbacks.DashboardFocusListener
import ui.DashboardMenuClickListener
import ui.DashboardNavClickListener
import ui.DashboardToolClickListener
import app.callbacks.RecordingFocusListener
import app.callbacks.SettingFocusListener
import app.callbacks.UpdateFocusListener
import app.callbacks.VpnUpdateRunnable
import app.auth.DialogHelper
import app.auth.FocusScaleListener
import app.auth.LocaleHelper
import app.auth.SessionUtils
import app.vpn.VpnConnectionManager
import vpn.VpnStateListener

class NewDashboardActivity : BaseActivity(), VpnStateListener {
    /**
     * Null until the end of onCreate, so the lifecycle methods use safe calls; it is paused in
     * onPause, resumed in onResume and removed from VpnStatus in onStop.
     */
    private var vpnManager: VpnConnectionManager? = null
    /**
     * Stays null on TV devices or when getSharedInstance throws in onCreate; every later use goes
     * through a safe call, so Cast steps are then skipped.
     */
    private var castContext: CastContext? = null
    /**
     * Filled from the current Cast session in onResume when still null, then kept up to date by
     * CastSessionListener.
     */
    private var castSession: CastSession? = null

    /**
     * One scale factor shared by every FocusScaleListener below, so all seven tiles react to focus
     * alike.
     */
    private val focusScale = 1.05f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_dashboard)

        // The second argument selects which action the shared listener performs
        findViewById<LinearLayout>(R.id.llLive)?.setOnClickListener(DashboardClickListener(this, 0))
        findViewById<LinearLayout>(R.id.llMovie)?.setOnClickListener(DashboardClickListener(this, 1))
        findViewById<LinearLayout>(R.id.llSeries)?.setOnClickListener(DashboardNavClickListener(this, 1))
        findViewById<ImageView>(R.id.ivVpn)?.setOnClickListener(DashboardMenuClickListener(this, 1))
        findViewById<ImageView>(R.id.ivRecording)?.setOnClickListener(DashboardToolClickListener(this, 1))
        findViewById<ImageView>(R.id.ivProfile)?.setOnClickListener(DashboardClickListener(this, 2))
        findViewById<ImageView>(R.id.ivMultiUser)?.setOnClickListener(DashboardNavClickListener(this, 2))
        findViewById<ImageView>(R.id.ivSetting)?.setOnClickListener(DashboardMenuClickListener(this, 2))
        findViewById<LinearLayout>(R.id.llSetting)?.setOnClickListener(DashboardToolClickListener(this, 2))
        findViewById<LinearLayout>(R.id.llRadio)?.setOnClickListener(DashboardClickListener(this, 3))
        findViewById<LinearLayout>(R.id.llCatchup)?.setOnClickListener(DashboardNavClickListener(this, 0))
        findViewById<LinearLayout>(R.id.llAccount)?.setOnClickListener(DashboardMenuClickListener(this, 0))
        findViewById<ImageView>(R.id.ivUpdate)?.setOnClickListener(DashboardToolClickListener(this, 0))

        // The whole Cast setup runs only when SessionUtils does not report a TV device.
        val isTv = SessionUtils.isTvDevice(this)
        if (!isTv && !SessionUtils.isTvDevice(this)) {
            // Any Cast failure is logged and swallowed, so the dashboard still opens, just without
            // casting.
            try {
                // Initialize Cast context
                castContext = CastContext.getSharedInstance(this)
                val mediaRouteButton = findViewById<MediaRouteButton>(R.id.media_route_button)
                if (mediaRouteButton != null) {
                    // Attaches the button to the route selector; the SDK holds it weakly, so this
                    // registration alone does not keep the button or the activity from being
                    // garbage collected.
                    CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaRouteButton)
                }

                castContext = CastContext.getSharedInstance(this)

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("df", "" + e)
            }
        }

        // All four labels are hidden on every start, whatever the device or login state.
        val textUpdate = findViewById<TextView>(R.id.textUpdate)
        val textSwitchAccount = findViewById<TextView>(R.id.textSwitchAccount)
        val textVPN = findViewById<TextView>(R.id.textVPN)
        val textSetting = findViewById<TextView>(R.id.textSetting)

        textUpdate?.visibility = View.GONE
        textSwitchAccount?.visibility = View.GONE
        textVPN?.visibility = View.GONE
        textSetting?.visibility = View.GONE
        textUpdate?.visibility = View.GONE
        textSwitchAccount?.visibility = View.GONE

        // Each tile gets a focus listener holding its normal and focused drawable; a tile missing
        // from the layout is skipped.
        if (findViewById<LinearLayout>(R.id.llLive) != null) {
            findViewById<LinearLayout>(R.id.llLive)?.setOnFocusChangeListener(
                FocusScaleListener(
                    findViewById<LinearLayout>(R.id.llLive), focusScale, ContextCompat.getDrawable(this, R.drawable.live_tv), ContextCompat.getDrawable(this, R.drawable.live_tv_focused)))
        }
        if (findViewById<LinearLayout>(R.id.llMovie) != null) {
            findViewById<LinearLayout>(R.id.llMovie)?.setOnFocusChangeListener(
                FocusScaleListener(
                    findViewById<LinearLayout>(R.id.llMovie), focusScale, ContextCompat.getDrawable(this, R.drawable.movies), ContextCompat.getDrawable(this, R.drawable.movies_focused)))
        }
        if (findViewById<LinearLayout>(R.id.llSeries) != null) {
            findViewById<LinearLayout>(R.id.llSeries)?.setOnFocusChangeListener(
                FocusScaleListener(
                    findViewById<LinearLayout>(R.id.llSeries), focusScale, ContextCompat.getDrawable(this, R.drawable.series), ContextCompat.getDrawable(this, R.drawable.series_focused)))
        }
        if (findViewById<LinearLayout>(R.id.llSetting) != null) {
            findViewById<LinearLayout>(R.id.llSetting)?.setOnFocusChangeListener(
                FocusScaleListener(
                    findViewById<LinearLayout>(R.id.llSetting), focusScale, ContextCompat.getDrawable(this, R.drawable.settings), ContextCompat.getDrawable(this, R.drawable.dashboard_settings_focused)))
        }
        if (findViewById<LinearLayout>(R.id.llRadio) != null) {
            findViewById<LinearLayout>(R.id.llRadio)?.setOnFocusChangeListener(
                FocusScaleListener(
                    findViewById<LinearLayout>(R.id.llRadio), focusScale, ContextCompat.getDrawable(this, R.drawable.radio), ContextCompat.getDrawable(this, R.drawable.radio_focused)))
        }
        if (findViewById<LinearLayout>(R.id.llCatchup) != null) {
            findViewById<LinearLayout>(R.id.llCatchup)?.setOnFocusChangeListener(
                FocusScaleListener(
                    findViewById<LinearLayout>(R.id.llCatchup), focusScale, ContextCompat.getDrawable(this, R.drawable.catch_up), ContextCompat.getDrawable(this, R.drawable.catch_up_focused)))
        }
        if (findViewById<LinearLayout>(R.id.llAccount) != null) {
            findViewById<LinearLayout>(R.id.llAccount)?.setOnFocusChangeListener(
                FocusScaleListener(
                    findViewById<LinearLayout>(R.id.llAccount), focusScale, ContextCompat.getDrawable(this, R.drawable.account), ContextCompat.getDrawable(this, R.drawable.account_focused)))
        }

        // These icons are made focusable so that key or remote navigation can land on them and
        // their focus listeners below can fire.
        findViewById<ImageView>(R.id.ivRecording)?.isFocusable = true
        findViewById<ImageView>(R.id.ivMultiUser)?.isFocusable = true
        findViewById<ImageView>(R.id.ivUpdate)?.isFocusable = true
        findViewById<ImageView>(R.id.ivSetting)?.isFocusable = true

        findViewById<ImageView>(R.id.ivMultiUser)?.onFocusChangeListener =
            DashboardFocusListener(this, 0)
        findViewById<ImageView>(R.id.ivUpdate)?.onFocusChangeListener =
            UpdateFocusListener(this)
        findViewById<ImageView>(R.id.ivSetting)?.onFocusChangeListener =
            SettingFocusListener(this)
        findViewById<ImageView>(R.id.ivRecording)?.onFocusChangeListener =
            RecordingFocusListener(this)

        // Login opens when the username, password or url is empty; if CredentialPrefs.prefs is
        // null every value becomes "" and login opens too. Example: username "a", password "" goes
        // to the else branch and calls openLogin; username "a", password "b", url "" calls it from
        // the inner check.
        val username = CredentialPrefs.prefs?.getString("username", "") ?: ""

        if (username.isNotEmpty()) {
            val xtreamPassword = CredentialPrefs.prefs?.getString("password", "") ?: ""

            if (xtreamPassword.isNotEmpty()) {
                val url = CredentialPrefs.prefs?.getString("url", "") ?: ""

                if (url.isEmpty()) {
                    SessionUtils.openLogin(this)
                }

            } else {
                SessionUtils.openLogin(this)
            }

        } else {
            SessionUtils.openLogin(this)
        }

        // The manager is built with the shared VPNConnectActivity.vpnModel, and this activity
        // receives its state changes through updateVpnState.
        vpnManager = VpnConnectionManager(this, applicationContext, VPNConnectActivity.vpnModel)
        vpnManager?.stateListener = this

        findViewById<ImageView>(R.id.ivVpn)?.visibility = View.GONE
    }

    override fun updateVpnState(isConnected: Boolean) {
        // runOnUiThread makes VpnUpdateRunnable touch views on the main thread, whichever thread
        // delivers the state.
        runOnUiThread(VpnUpdateRunnable(this, isConnected))
    }

    override fun onBackPressed() {
        // super is not called, so back never simply finishes the screen; the exit dialog decides.
        DialogHelper.showExitDialog(this)
    }

    override fun onPause() {
        super.onPause()
        // Defaults to "en" when the preference or prefs is missing; only a non-English language
        // gets its locale reapplied on pause.
        val loadLang = AppPreferences.prefs?.getString("language", "en") ?: "en"
        if (!loadLang.equals("en", ignoreCase = true)) {
            LocaleHelper.applyLocale(this)
        }

        try {
            // Undoes the addSessionManagerListener call in onResume, so session events stop while
            // the screen is in the background.
            castContext?.sessionManager?.removeSessionManagerListener(sessionListener, CastSession::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("df", "" + e)
        }

        // Paired with vpnManager.resume in onResume.
        vpnManager?.pause()
    }

    override fun onResume() {
        super.onResume()

        findViewById<ImageView>(R.id.ivVpnStatus)?.visibility = View.GONE

        // Unlike onPause, the locale is applied on every resume, whatever language is stored.
        LocaleHelper.applyLocale(this)

        // This only ever sets GONE; no branch here makes the Live tile visible again.
        val isLiveHide: Boolean = AppPreferences.prefs?.getBoolean("hideLiveTv", false) ?: false
        if (isLiveHide) {
            findViewById<LinearLayout>(R.id.llLive)?.visibility = View.GONE
        }

        vpnManager?.resume()

        try {
            // Skipped on TV devices. onCreate leaves castContext null there, and the
            // CastContext.getSharedInstance call below does not go through that field, so it
            // needs this guard.
            if (!SessionUtils.isTvDevice(this)) {
                castContext?.sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)
                // Picks up a session that was already running before this screen resumed; once
                // set, the listener keeps it current.
                if (castSession == null) {
                    castSession = CastContext.getSharedInstance(this).sessionManager.currentCastSession
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The ad container is handed to loadAds on every resume.
        loadAds(findViewById<RelativeLayout>(R.id.rl_ads))
    }

    override fun onStop() {
        try {
            // Goes through the shared instance rather than castContext, so removal is still
            // attempted when the field is null; any failure is only logged.
            CastContext.getSharedInstance(this).sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)

        } catch (e: Exception) {
            Log.e("df", "" + e)
        }

        // Takes the manager off both VpnStatus lists, so VPN state and byte-count events no longer
        // reach it after the screen stops.
        vpnManager?.let {
            VpnStatus.removeStateListener(it)
            VpnStatus.removeByteCountListener(it)
        }

        // super.onStop runs after the listener cleanup.
        super.onStop()
    }

    /**
     * Only onSessionEnded, onSessionStarted and onSessionResumed change state: the last two store
     * the given session, onSessionEnded clears it, and each of them then calls
     * invalidateOptionsMenu.
     */
    internal inner class CastSessionListener : SessionManagerListener<CastSession> {
        override fun onSessionResuming(session: CastSession, sessionId: String) {
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            // The identity check keeps the end of some other session from clearing the one being
            // tracked.
            if (session === castSession) {
                castSession = null
            }
            // Makes the system rebuild the options menu so it reflects the new session state.
            invalidateOptionsMenu()
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {

        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            castSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionResumeFailed(session: CastSession, error: Int) {
        }

        override fun onSessionSuspended(session: CastSession, error: Int) {

        }

        override fun onSessionStarting(session: CastSession) {

        }

        override fun onSessionEnding(session: CastSession) {

        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            castSession = session
            invalidateOptionsMenu()
        }

    }

    /**
     * One instance is reused so the remove calls in onPause and onStop hit the same object that
     * onResume added.
     */
    private val sessionListener: SessionManagerListener<CastSession> = CastSessionListener()

    companion object {
        /** Read by the dashboard's Java listeners next to the activity reference. */
        const val DEFAULT_CODE = 0
    }
}
