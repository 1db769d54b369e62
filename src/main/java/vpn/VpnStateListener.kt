/*
 * A single callback that receives true when the tunnel is up and false when it is down.
 */
package vpn

/** Told when the VPN connection comes up or goes down (the dashboard, the connect form). */
interface VpnStateListener {
    fun updateVpnState(isConnected: Boolean)
}
