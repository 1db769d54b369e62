/*
 * A multi-purpose Runnable whose switchingField picks the action and the classes that first and
 * second must hold. Case 0 re-filters a stream activity by a search query. Cases 1 and 4 seek an
 * ExoPlayer by the activity's seekIncrement and restart a three-second delayed task on its
 * controls handler. Case 2 passes a VPN status string to one connect screen, and case 3 maps a
 * status string onto another connect screen's label, button and ripple animation. Values outside 0
 * to 4 do nothing, and in cases 1, 3 and 4 the activity is in second rather than first.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.velbevel.devplayer.activities.StreamActivity;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.ndplayer.player.FilePlayerActivity;
import com.velbevel.swordsiptv.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.skyfishjy.library.RippleBackground;

import java.net.CookieManager;

import app.vpn.VpnConnectionManager;
import vpnstate.VpnState;
import xyz.velbevel.openvpn.VPNModel;

public final class SwitchRunnable implements Runnable {
    /**
     * Chooses the case in run; only 0 to 4 have an effect.
     */
    public final int switchingField;
    /**
     * Cast in run: a stream activity, an ExoPlayer, a connect activity or a status string,
     * depending on the case.
     */
    public final Object first;
    /**
     * The query, status or activity paired with first for the chosen case.
     */
    public final Object second;

    public SwitchRunnable(Object obj, Object obj2, int i) {
        this.switchingField = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switchingField) {
            case 0:
                final StreamActivity activity = (StreamActivity) this.first;
                final CharSequence s = (CharSequence) this.second;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(s, "$s");
                // For live streams, a liveItemType of 1 passes true as the second flag, and 1 is
                // also used when preferences are missing; any other stored value passes false, as
                // do all non-live types.
                if (Intrinsics.areEqual(activity.streamType, "live")) {
                    SharedPreferences sharedPreferences = app.prefs.AppPreferences.sharedPreferences;
                    if ((sharedPreferences == null ? 1 : sharedPreferences.getInt("liveItemType", 1)) == 1) {
                        activity.filterStreams(s.toString(), true, false);
                        return;
                    } else {
                        activity.filterStreams(s.toString(), false, false);
                        return;
                    }
                }
                activity.filterStreams(s.toString(), false, false);
                return;
            case 1:
                final ExoPlayer it = (ExoPlayer) this.first;
                final StreamLivePlayerActivity liveActivity = (StreamLivePlayerActivity) this.second;
                StreamLivePlayerActivity.Companion companion = StreamLivePlayerActivity.Companion;
                Intrinsics.checkNotNullParameter(it, "$it");
                Intrinsics.checkNotNullParameter(liveActivity, "this$0");
                // The target is kept at zero or above. For example, position 4000 with
                // seekIncrement -10000 gives -6000, so seekTo(0) is used instead.
                if (it.getCurrentPosition() + liveActivity.seekIncrement > 0) {
                    it.seekTo(it.getCurrentPosition() + liveActivity.seekIncrement);
                } else {
                    it.seekTo(0L);
                }
                // Removing every pending callback and message before posting leaves only the
                // newest delayed task, so repeated seeks restart the three-second delay.
                if (liveActivity.controlsHandler != null) {
                    liveActivity.controlsHandler.removeCallbacksAndMessages(null);
                }
                if (liveActivity.controlsHandler != null) {
                    // The posted task runs 3000 ms later on the handler's thread.
                    liveActivity.controlsHandler.postDelayed(new playback.ControlsRunnable(liveActivity, 1), 3000L);
                    return;
                }
                return;
            case 2:
                ConnectVpnActivity connectActivity = (ConnectVpnActivity) this.first;
                String str = (String) this.second;
                int i2 = ConnectVpnActivity.defaultValue;
                Intrinsics.checkNotNullParameter(connectActivity, "this$0");
                connectActivity.updateStatusText(str);
                return;
            case 3:
                // Here first is the status text, and it may be null.
                String status = (String) this.first;
                VPNConnectActivity vpnActivity = (VPNConnectActivity) this.second;
                VPNModel vpnModel = VPNConnectActivity.vpnModel;
                Intrinsics.checkNotNullParameter(vpnActivity, "this$0");
                // A non-empty status sets the label to the status caption, " : " and the status; a
                // null or empty status leaves the label as it was.
                if (status != null && status.length() != 0) {
                    String text = vpnActivity.getString(R.string.status) + " : " + status;
                    TextView textView = (TextView) vpnActivity.findViewCached(R.id.tvStatus);
                    if (textView != null) {
                        textView.setText(text);
                    }
                }
                if (status != null) {
                    // Statuses not listed below change only the label.
                    switch (status) {
                        case "CONNECTED":
                            // CONNECTED marks only this activity as connected and leaves the
                            // shared VpnState flag as it is.
                            vpnActivity.connected = true;
                            RippleBackground rippleBackground = (RippleBackground) vpnActivity.findViewCached(R.id.pulsator);
                            if (rippleBackground != null) {
                                rippleBackground.stopRippleAnimation();
                            }
                            Button button = (Button) vpnActivity.findViewCached(R.id.btn_positive);
                            if (button != null) {
                                button.setText(vpnActivity.getString(R.string.disconnect));
                                return;
                            }
                            return;
                        default:
                            return;
                        // Credential prompts reset both the screen flag and the shared VpnState
                        // flag to disconnected, then ask the connection manager for credentials if
                        // there is one.
                        case "USER_VPN_PASSWORD":
                        case "Need Username and Password":
                            vpnActivity.connected = false;
                            VpnState.connected = false;
                            Button button2 = (Button) vpnActivity.findViewCached(R.id.btn_positive);
                            if (button2 != null) {
                                button2.setText(vpnActivity.getString(R.string.connect));
                            }
                            RippleBackground rippleBackground2 = (RippleBackground) vpnActivity.findViewCached(R.id.pulsator);
                            if (rippleBackground2 != null) {
                                rippleBackground2.stopRippleAnimation();
                            }
                            VpnConnectionManager vpnConnectionManager = vpnActivity.connectionManager;
                            if (vpnConnectionManager != null) {
                                vpnConnectionManager.requestCredentials();
                                return;
                            }
                            return;
                        // These states reset the same flags, button and animation as above but do
                        // not request credentials.
                        case "Not running":
                        case "AUTH_FAILED":
                        case "Exiting":
                        case "NOPROCESS":
                        case "USER_VPN_PERMISSION":
                        case "FAILED":
                            vpnActivity.connected = false;
                            VpnState.connected = false;
                            Button button3 = (Button) vpnActivity.findViewCached(R.id.btn_positive);
                            if (button3 != null) {
                                button3.setText(vpnActivity.getString(R.string.connect));
                            }
                            RippleBackground rippleBackground3 = (RippleBackground) vpnActivity.findViewCached(R.id.pulsator);
                            if (rippleBackground3 != null) {
                                rippleBackground3.stopRippleAnimation();
                            }
                            return;
                    }
                }
                return;
            case 4:
                final ExoPlayer it2 = (ExoPlayer) this.first;
                final FilePlayerActivity filePlayer = (FilePlayerActivity) this.second;
                CookieManager cookieManager = FilePlayerActivity.cookieManager;
                Intrinsics.checkNotNullParameter(it2, "$it");
                Intrinsics.checkNotNullParameter(filePlayer, "this$0");
                // Same clamped seek as case 1, for a file player; here the delayed task is an
                // ActivityRunnable built with the value 7.
                if (it2.getCurrentPosition() + filePlayer.seekIncrement > 0) {
                    it2.seekTo(it2.getCurrentPosition() + filePlayer.seekIncrement);
                } else {
                    it2.seekTo(0L);
                }
                if (filePlayer.controlsHandler != null) {
                    filePlayer.controlsHandler.removeCallbacksAndMessages(null);
                }
                if (filePlayer.controlsHandler != null) {
                    filePlayer.controlsHandler.postDelayed(new ui.ActivityRunnable(filePlayer, 7), 3000L);
                    return;
                }
                return;
        }
    }
}
