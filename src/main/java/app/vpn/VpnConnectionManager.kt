/*
 * Runs an OpenVPN tunnel for one screen. start registers this object with VpnStatus and launches
 * the tunnel with the model. The screen must call pause and resume from its own lifecycle, since
 * they remove and re-add the listeners. Each state report goes straight to the activity when it is
 * itself a listener, then is handled on the main thread, where the connected flag, messages and
 * up/down results are derived.
 */
package app.vpn

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import app.callbacks.BackgroundTaskRunnable
import com.velbevel.swordsiptv.R
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import vpn.VpnStateListener
import vpnservice.VpnConnectionCallback
import vpnstate.VpnState
import xyz.velbevel.openvpn.VPNModel

/**
 * Starts and stops the OpenVPN tunnel with one VPNModel for one screen, and passes each state OpenVPN
 * reports on, on the main thread: to connectionCallback, to stateListener when the connection comes up
 * or goes down, and to the screen itself when it listens to OpenVPN states.
 */
class VpnConnectionManager(
    private val activity: Activity,
    @JvmField val context: Context,
    private val vpnModel: VPNModel?
) : VpnStatus.StateListener, VpnStatus.ByteCountListener {

    var stateListener: VpnStateListener? = null
    var connectionCallback: VpnConnectionCallback? = null
    /**
     * Every callback and listener call is posted through it, so they run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var credentialDialog: AlertDialog? = null

    /** Listens to OpenVPN and starts the tunnel; without a model the start fails at once. */
    fun start() {
        // Runs first, so the listeners are registered and stateListener hears the current state
        // even when the start fails below.
        resume()
        if (vpnModel == null) {
            // Reported through the handler like every other result, and it arrives after start has
            // returned.
            handler.post { connectionCallback?.onResult(false) }
            return
        }
        OpenVPNService.startVpn(context, vpnModel)
    }

    /** The connect button: stops the running tunnel, or starts one when none runs. */
    fun connect() {
        // VpnState.connected is a global flag. A tap while connected only stops the tunnel, and
        // the state reports that follow clear the flag.
        if (VpnState.connected) OpenVPNService.stopVpn() else start()
    }

    /** Stops listening while the screen is paused. */
    fun pause() {
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }

    /** Listens again and tells stateListener the state the connection is in now. */
    fun resume() {
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
        stateListener?.updateVpnState(VpnState.connected)
    }

    /** The connection came up (true) or was refused or went down (false). */
    fun onConnectionResult(isConnected: Boolean) {
        connectionCallback?.onStateChanged(isConnected)
        stateListener?.updateVpnState(isConnected)
    }

    /** OpenVPN asks for the profile's username and password: asks the user, then starts again. */
    fun requestCredentials() {
        val model = vpnModel ?: return
        // Only one credential dialog shows at a time; a repeated request while it is open is
        // ignored.
        if (credentialDialog?.isShowing == true) return
        val username = EditText(activity).apply { setHint(R.string.vpn_username); setText(model.username) }
        val password = EditText(activity).apply {
            setHint(R.string.password)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setText(model.password)
        }
        val form = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(username)
            addView(password)
        }
        credentialDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.vpn_profile)
            .setView(form)
            .setPositiveButton(R.string.connect) { _, _ ->
                model.username = username.text.toString().trim()
                model.password = password.text.toString().trim()
                // Set to 2 before saving, so VpnPrefs stores login_type 2.
                model.authType = 2
                VpnPrefs.saveModel(context, model)
                // Re-registers and relaunches with the updated model.
                start()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        // Null states are dropped before anything is forwarded.
        if (state == null) return
        (activity as? VpnStatus.StateListener)?.updateState(state, logmessage, localizedResId, level, intent)
        handler.post {
            // Any level other than connected clears the global flag.
            if (level != ConnectionStatus.LEVEL_CONNECTED) VpnState.connected = false
            connectionCallback?.onMessage(state)
            // CONNECTED sets VpnState.connected and reports true; AUTH_FAILED reports false.
            BackgroundTaskRunnable(this, state, 5).run()
            // A not-connected level also tells both listeners false.
            if (level == ConnectionStatus.LEVEL_NOTCONNECTED) onConnectionResult(false)
        }
    }

    /**
     * Traffic counts only go to the activity, and only when it implements the byte-count listener.
     */
    override fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long) {
        (activity as? VpnStatus.ByteCountListener)?.updateByteCount(`in`, out, diffIn, diffOut)
    }
}
