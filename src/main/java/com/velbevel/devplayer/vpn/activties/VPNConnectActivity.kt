/*
 * Screen for entering VPN profile details and starting a connection. onCreate fills the URL,
 * username, password, auto-connect and login-type controls from the "vpn_sharedpref" preferences
 * and wires the buttons to listener objects built with numeric codes. It also builds a
 * VpnConnectionManager from the shared companion vpnModel, with this activity as its state
 * listener, and the lifecycle callbacks pause, resume and detach that manager. startVpnConnection
 * replaces the manager, starts the new one and attaches a callback that sends state changes to
 * updateConnectionState and messages or failures to SwitchRunnable. The connected field and the
 * positive button's label both follow the last reported state.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.auth.ButtonFocusListenerAlt
import app.auth.SessionUtils
import app.callbacks.ActionClickListener
import callbacks.ActivityResultListener
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import app.callbacks.ClickListener2
import app.callbacks.ClickListener3
import app.callbacks.SwitchRunnable
import com.velbevel.swordsiptv.R
import com.skyfishjy.library.RippleBackground
import de.blinkt.openvpn.core.VpnStatus
import listeners.AutoConnectListener
import listeners.FileSourceListener
import vpnservice.VpnConnectionCallback
import app.vpn.VpnConnectionManager
import vpn.VpnStateListener
import xyz.velbevel.openvpn.VPNModel

class VPNConnectActivity : BaseActivity(), VpnStateListener {


    /**
     * Last state passed to updateConnectionState; false until a state is first reported.
     */
    @JvmField var connected = false
    companion object {
        /**
         * Shared by every instance; whatever it holds when a VpnConnectionManager is built is what
         * that manager receives, and it may be null.
         */
        @JvmField var vpnModel:VPNModel?=null
    }
    /**
     * Reassigned by startVpnConnection, so pause, resume and stop act on whichever manager was
     * created last.
     */
    @JvmField var connectionManager: VpnConnectionManager? = null
    @JvmField var selectedFileUri: Uri? = null
    /**
     * Registered as a field initializer, which meets the Activity Result API rule that
     * registration happens before the activity starts; results go to ActivityResultListener with
     * code 9.
     */
    @JvmField var filePickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultListener(this, 9)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the layout is inflated with AppTheme.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_v_p_n_connect)
        findViewById<TextView>(R.id.tv_title)?.text=getString(R.string.vpn_profile)
        findViewById<Button>(R.id.btn_positive)?.text=getString(R.string.connect)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickListener3(this, 21))
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(ActionClickListener(this, 20))
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(ClickListener2(this, 23))
        findViewById<Button>(R.id.button_browse)?.setOnClickListener(ClickListener(this, 27))
        // Each button is looked up again and handed to its own focus listener.
        findViewById<Button>(R.id.btn_positive)?.setOnFocusChangeListener(ButtonFocusListenerAlt(findViewById<Button>(R.id.btn_positive),this, null, null))
        findViewById<Button>(R.id.btn_negative)?.setOnFocusChangeListener(ButtonFocusListenerAlt(findViewById<Button>(R.id.btn_negative),this, null, null))
        findViewById<Button>(R.id.button_browse)?.setOnFocusChangeListener(ButtonFocusListenerAlt(findViewById<Button>(R.id.button_browse),this, null, null))
        // The saved path is restored unless scoped storage is in use and the stored
        // certificateType is not "url"; a missing certificateType counts as "url", so with scoped
        // storage on and certificateType "file" the field stays empty.
        if (!SessionUtils.useScopedStorage() || getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).getString("certificateType", "url")=="url"){
            findViewById<EditText>(R.id.editTextUrl)?.setText(getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).getString("path", ""))
        }
        findViewById<EditText>(R.id.editTextUsername)?.setText(getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).getString("username", ""))
        findViewById<EditText>(R.id.editTextPassword)?.setText(getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).getString("password", ""))
        findViewById<CheckBox>(R.id.checkbox)?.isChecked=getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).getBoolean("auto_connect", false)
        // Attached after isChecked is restored, so loading the saved value does not fire
        // AutoConnectListener.
        findViewById<CheckBox>(R.id.checkbox)?.setOnCheckedChangeListener(AutoConnectListener(this))
        findViewById<RadioGroup>(R.id.radioGroupFile)?.setOnCheckedChangeListener(FileSourceListener(this))
        // Stored 2 clicks radio_yes and 3 clicks radioPrivateKey; any other value, including the
        // default 1, clicks radio_no. performClick runs the click handling that a user tap would
        // trigger, not only the checked flag.
        val loginType = getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).getInt("login_type", 1)
        if (loginType == 2) {
            findViewById<RadioButton>(R.id.radio_yes)?.performClick()
        } else if (loginType == 3){
            findViewById<RadioButton>(R.id.radioPrivateKey).performClick()
        }else {
            findViewById<RadioButton>(R.id.radio_no)?.performClick()
        }

        // Registering this activity as stateListener routes the manager's updates to
        // updateVpnState.
        connectionManager= VpnConnectionManager(this,applicationContext,vpnModel)
        connectionManager?.stateListener = this
         findViewById<TextView>(R.id.tv_time)?.visibility=TextView.GONE
         findViewById<TextView>(R.id.tv_date)?.visibility=TextView.GONE
        showAds(findViewById<RelativeLayout>(R.id.rl_ads),findViewById<RelativeLayout>(R.id.rl_ads2))
    }
    override fun onPause() {
        super.onPause()
        connectionManager?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Exceptions are printed and swallowed so onResume completes; if resume() throws,
        // applyOrientation is skipped.
        try {
            connectionManager?.resume()
            SessionUtils.applyOrientation(resources.configuration.orientation, this)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // The current manager is passed to VpnStatus as both a state listener and a byte-count
        // listener when it is removed.
        connectionManager?.let {
            VpnStatus.removeStateListener(it)
            VpnStatus.removeByteCountListener(it)
        }
    }
    override fun updateVpnState(isConnected: Boolean) {
        updateConnectionState(isConnected)
    }

    fun startVpnConnection() {
        findViewById<RippleBackground>(R.id.pulsator)?.startRippleAnimation()
        runOnUiThread(SwitchRunnable(getString(R.string.loading),this,3))
        // This replacement gets no stateListener here; its state reaches the activity through
        // connectionCallback below.
        connectionManager = VpnConnectionManager(this, applicationContext, vpnModel)
        connectionManager?.start()
        // Assigned after start() returns, so this callback sees only reports made after this
        // point.
        connectionManager?.connectionCallback = object : VpnConnectionCallback {
            override fun onStateChanged(isConnected: Boolean) {
                updateConnectionState(isConnected)
            }
            override fun onMessage(message: String?) {
                // The message text is passed to SwitchRunnable unchanged, including null, and
                // shown on the UI thread.
                runOnUiThread(SwitchRunnable(message, this@VPNConnectActivity, 3))
            }

            override fun onResult(isSuccess: Boolean) {
                // A successful result shows nothing; only a failure posts "FAILED".
                if(!isSuccess){
                    runOnUiThread(SwitchRunnable("FAILED", this@VPNConnectActivity, 3))
                }
            }
        }
    }

    fun updateConnectionState(isConnected: Boolean) {
        // The positive button reads "disconnect" while connected and "connect" otherwise, so its
        // label always matches connected.
        findViewById<Button>(R.id.btn_positive)?.setText(if (isConnected) getText(R.string.disconnect) else getText(R.string.connect))
        this.connected = isConnected
    }
    fun showFieldError(editText: EditText?) {
        // Marks the field as required, shakes it and focuses it; requestFocusFromTouch also takes
        // focus in touch mode, and a null field makes every step a no-op.
        editText?.error = getString(R.string.required)
        editText?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        editText?.requestFocus()
        editText?.requestFocusFromTouch()
    }

}
