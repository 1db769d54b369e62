// Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNService, the device's VPN service, as the maker's
// xyz.velbevel.openvpn library starts it from a VPNModel (neither can be had). No tunnel is built: it reads
// the profile and reports through VpnStatus what the service would: CONNECTED for a readable profile with
// the credentials it asks for, USER_VPN_PASSWORD when they are missing, FAILED for an unreadable profile,
// NOPROCESS once stopped.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import xyz.velbevel.openvpn.VPNModel;

public class OpenVPNService {

    /** Bumped by each start and stop, so a stopped or replaced run reports nothing more. */
    private static int run;

    /**
     * The library's service passes through OpenVPN's CONNECTING, WAIT, AUTH and later states and
     * sends byte counts; this run reports one final state and never sends byte counts.
     */
    public static synchronized void startVpn(Context context, VPNModel model) {
        final int current = ++run;
        new Thread(() -> {
            String profile;
            try (InputStream in = open(context, model); Scanner scanner = new Scanner(in, "UTF-8")) {
                profile = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            } catch (Exception e) {
                report(current, "FAILED", e.toString(), ConnectionStatus.LEVEL_NOTCONNECTED);
                return;
            }
            // Only whether credentials are present is checked, so wrong ones still give CONNECTED
            // rather than AUTH_FAILED.
            if (profile.contains("auth-user-pass") && (isEmpty(model.username) || isEmpty(model.password))) {
                report(current, "USER_VPN_PASSWORD", "Need Username and Password", ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            } else {
                report(current, "CONNECTED", "Connected", ConnectionStatus.LEVEL_CONNECTED);
            }
        }).start();
    }

    public static synchronized void stopVpn() {
        run++;
        VpnStatus.updateStateString("NOPROCESS", "No process running.", ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private static synchronized void report(int current, String state, String message, ConnectionStatus level) {
        if (current == run) VpnStatus.updateStateString(state, message, level);
    }

    /** The picked document, else the URL or file named by path (or filePath). */
    private static InputStream open(Context context, VPNModel model) throws Exception {
        if (model.fileUri != null) return context.getContentResolver().openInputStream(model.fileUri);
        String path = model.path != null ? model.path : model.filePath;
        return path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
