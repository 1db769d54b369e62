/*
 * Connects to the VPN profile passed in the model extra and shows live status. onCreate copies the
 * VpnModel into a VPNModel with a fixed package name and starts a VpnConnectionManager at once.
 * Later taps on the connect button start a new one only while connected is false. The manager's
 * callback keeps connected up to date and posts status text and runnables to the UI thread. Pause
 * and resume are forwarded to the manager.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.swordsiptv.R
import com.skyfishjy.library.RippleBackground

import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus

import app.callbacks.MultiTaskRunnable
import app.callbacks.SwitchRunnable
import runnables.StatusTextRunnable

import xyz.velbevel.openvpn.VPNModel

import app.vpn.VpnConnectionManager
import vpnservice.VpnConnectionCallback

class ConnectVpnActivity : AppCompatActivity(), VpnStatus.StateListener, VpnStatus.ByteCountListener {

    /**
     * Built once in onCreate; if no model arrives, the activity finishes before any manager is
     * made.
     */
    private var vpnModel: VPNModel? = null
    @JvmField var vpnManager: VpnConnectionManager? = null
    /**
     * Stays false until the callback reports a connection, and blocks reconnecting from the button
     * while true.
     */
    @JvmField var connected = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_connect_vpn)
        findViewById<TextView>(R.id.tv_title)?.setText(getString(R.string.vpn_status))
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { super.onBackPressed() }

        // Connect button
        findViewById<RelativeLayout>(R.id.rlConnect)?.setOnClickListener {
            // Each tap while disconnected builds a new manager and replaces the reference to the
            // old one.
            if (!connected) initVpnManager()
        }

        // Profile passed in by the list screen
        val model = intent?.getParcelableExtra<VpnModel>("model")

        if (null != model) {
            vpnModel = VPNModel().apply {
                certificateType = model.certificateType
                username = model.username
                password = model.password
                filePath = model.filePath
                packageName = "com.velbevel.swordsiptv"
                fileName = model.fileName
            }
        } else {
            // Without a model there is nothing to connect to, so an error is shown and return
            // skips initVpnManager.
            ErrorNotifier.showError()
            super.finish()
            return
        }
        initVpnManager()
    }

    override fun onPause() {
        super.onPause()
        vpnManager?.pause()
    }

    override fun onResume() {
        super.onResume()
        vpnManager?.resume()
    }

    fun updateStatusIcon(status: Int) {
        // Status 2 gives the green dot; any other value, such as 0, gives red.
        findViewById<ImageView>(R.id.ivVpnStatus)?.let { dot ->
            dot.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (status == 2) R.drawable.ic_circle_green else R.drawable.ic_circle_red
                )
            )
        }

    }

    fun initVpnManager() {
        // start() runs inside apply, before connectionCallback is assigned on the next statement.
        vpnManager = VpnConnectionManager(this, applicationContext, vpnModel).apply { start() }
        vpnManager?.connectionCallback = object : VpnConnectionCallback {
            override fun onStateChanged(isConnected: Boolean) {
                // The flag is set first, so the connect button's guard matches the reported state.
                connected = isConnected
                if (isConnected) {
                    // On failure the ripple is stopped, the touch_connect text is followed by
                    // FAILED, and MultiTaskRunnable gets the init_fail message with 3.
                    updateStatusText("CONNECTED")
                } else {
                    updateStatusText(getString(R.string.touch_connect))
                    findViewById<RippleBackground>(R.id.pulsator)?.stopRippleAnimation()
                    runOnUiThread(StatusTextRunnable("FAILED", this@ConnectVpnActivity, 2))
                    this@ConnectVpnActivity.runOnUiThread(
                        MultiTaskRunnable(
                            this@ConnectVpnActivity,
                            getString(R.string.init_fail), 3
                        )
                    )
                }
            }

            override fun onMessage(s: String?) {
                runOnUiThread(StatusTextRunnable(s, this@ConnectVpnActivity, 2))
            }

            override fun onResult(isSuccess: Boolean) {
            }
        }
    }

    /**
     * Posting through runOnUiThread lets this be called from any thread.
     */
    fun updateStatusText(s: String) {
        runOnUiThread(StatusTextRunnable(s, this@ConnectVpnActivity, 2))
    }

    override fun updateByteCount(
        bytesIn: Long,
        bytesOut: Long,
        diffIn: Long,
        diffOut: Long
    ) {
    }

    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        status: ConnectionStatus?,
        intent: Intent?
    ) {
        // Each VpnStatus state string is handed to SwitchRunnable on the UI thread; byte counts
        // above are ignored.
        runOnUiThread(SwitchRunnable(this, state, 2))
    }

    override fun finish() {
        super.finish()
    }

    companion object {
        const val defaultValue = 0
    }
}
