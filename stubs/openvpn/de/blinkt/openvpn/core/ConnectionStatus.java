// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConnectionStatus (OpenVPN for Android, not served):
// the level that comes with each state OpenVPN reports.
package de.blinkt.openvpn.core;

/**
 * The library's enum has more levels, such as connecting, auth-failed and paused; only these three
 * exist here.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_NOTCONNECTED
}
