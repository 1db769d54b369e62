/*
 * Reads and writes the VPN settings in their own private preferences file, separate from
 * AppPreferences and opened on each call. In profileUrl a stored "profile_url" wins. Otherwise
 * trailing slashes are trimmed from the server URL and "/certs/Certificates.zip" is appended, so
 * "srv/" gives "srv/certs/Certificates.zip", and with no server URL the result is just
 * "/certs/Certificates.zip".
 */
package app.vpn

import android.content.Context
import android.content.SharedPreferences
import app.data.CredentialPrefs
import xyz.velbevel.openvpn.VPNModel

/** The VPN settings in "vpn_sharedpref", which VPNConnectActivity reads back into its form. */
object VpnPrefs {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE)

    /** Keeps the credentials and the auth mode (login_type = authType) of the model. */
    @JvmStatic
    fun saveModel(context: Context, model: VPNModel?) {
        // A null model writes nothing.
        if (model == null) return
        // apply writes asynchronously, so saveModel returns before the values reach disk.
        prefs(context).edit()
            .putString("username", model.username)
            .putString("password", model.password)
            .putInt("login_type", model.authType)
            .apply()
    }

    /** The "auto_connect" choice; a picked file can't be opened again later, so it turns it off. */
    @JvmStatic
    fun setAutoConnect(context: Context, autoConnect: Boolean) {
        prefs(context).edit().putBoolean("auto_connect", autoConnect).apply()
    }

    /** Where the profile archive is downloaded from; by default the provider's server. */
    @JvmStatic
    fun profileUrl(context: Context): String =
        prefs(context).getString("profile_url", null)
            ?: ((CredentialPrefs.prefs?.getString("url", "") ?: "").trimEnd('/') + "/certs/Certificates.zip")
}
