package vpnservice

/** What a VPN screen hears from its VpnConnectionManager. */
interface VpnConnectionCallback {
    /** The connection came up (true) or was refused or went down (false). */
    fun onStateChanged(isConnected: Boolean)

    /** Each state OpenVPN reports, e.g. "CONNECTED", "USER_VPN_PASSWORD", "FAILED". */
    fun onMessage(message: String?)

    /** Only false: the start could not be made. */
    fun onResult(isSuccess: Boolean)
}
