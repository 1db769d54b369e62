/*
 * A process-wide flag that starts as false; @JvmField exposes it to Java as a plain static field.
 */
package vpnstate

/** Whether the VPN tunnel is up, shared by all screens. */
object VpnState {
    @JvmField
    var connected: Boolean = false
}
