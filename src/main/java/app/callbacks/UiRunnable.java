/*
 * Runs one of several UI actions against a target, with index choosing the action and the target's
 * required type. The pairs are 0 SpeedTestActivity, 1 ExternalVideoPlayerActivity, 2
 * StreamLivePlayerActivity, 3 StreamPlayerActivity, 4 IJKLivePlayerActivity, 5
 * MyMoviePlayerActivity and 6 a Dialog. A mismatched target fails with a ClassCastException when
 * run, and an index outside 0 to 6 does nothing. The actions re-enable a test button, count a
 * playback error and retry, tune to a collected channel number, hide seek or zapping overlays, or
 * dismiss the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.AppState;
import app.auth.DialogHelper;
import app.auth.ToastUtils;
import app.data.ParentalControl;
import app.data.PlaylistDatabase;
import app.player.ChannelUnlockCallback;
import app.player.ZapHideRunnable;
import kotlin.jvm.internal.Intrinsics;
import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.devplayer.player.StreamPlayerActivity;
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity;
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity;
import com.velbevel.swordsiptv.R;

public final class UiRunnable implements Runnable {
    public final int index;
    public final Object target;

    /**
     * The target is stored untyped and cast in run, so the caller must pair index and object
     * correctly.
     */
    public UiRunnable(Object obj, int i2) {
        this.index = i2;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0:
                SpeedTestActivity speedTestActivity = (SpeedTestActivity) this.target;
                int i2 = SpeedTestActivity.MAX_INDEX;
                Intrinsics.checkNotNullParameter(speedTestActivity, "this$0");
                ((Button) speedTestActivity.findCachedView(R.id.test_button)).setEnabled(true);
                ((Button) speedTestActivity.findCachedView(R.id.test_button)).setText(speedTestActivity.getResources().getString(R.string.restart_test));
                return;
            case 1:
                ExternalVideoPlayerActivity externalVideoPlayerActivity = (ExternalVideoPlayerActivity) this.target;
                ExternalVideoPlayerActivity.Companion companion = ExternalVideoPlayerActivity.Companion;
                Intrinsics.checkNotNullParameter(externalVideoPlayerActivity, "this$0");
                // The count is raised before the message is built. With errorCount 0 and
                // errorLimit 5, the toast reads the play-back error text followed by " (1/5 )".
                externalVideoPlayerActivity.errorCount++;
                String str = externalVideoPlayerActivity.getString(R.string.play_back_error) + " (" + externalVideoPlayerActivity.errorCount + '/' + externalVideoPlayerActivity.errorLimit + " )";
                ToastUtils.makeText(AppActivity.getInstance(), str, 3000, 3).show();
                // After the toast the player reloads and refreshes; nothing in this branch
                // compares errorCount with errorLimit.
                externalVideoPlayerActivity.reload();
                externalVideoPlayerActivity.refresh();
                return;
            case 2:
                StreamLivePlayerActivity streamLivePlayerActivity = (StreamLivePlayerActivity) this.target;
                StreamLivePlayerActivity.Companion companion2 = StreamLivePlayerActivity.Companion;
                Intrinsics.checkNotNullParameter(streamLivePlayerActivity, "this$0");
                PlaylistDatabase playlistDatabase = new PlaylistDatabase(streamLivePlayerActivity);
                // The digits gathered in zappingChannelNumber, for example "12", become the lookup
                // key for the channel.
                String channelNumber = streamLivePlayerActivity.zappingChannelNumber.toString();
                Intrinsics.checkNotNullExpressionValue(channelNumber, "zappingChannelNumber.toString()");
                StreamDataModel channelByNumber = playlistDatabase.getChannelByNumber(channelNumber);
                // No channel, or a channel with a null or empty stream id or URL, shows the
                // zapping label instead of playing.
                if ((channelByNumber == null ? null : channelByNumber.getStreamIdOrUrl()) == null || channelByNumber.getStreamIdOrUrl().length() == 0) {
                    TextView textView = (TextView) streamLivePlayerActivity.findCachedView(R.id.tv_channel_zapping);
                    if (textView != null) {
                        textView.setText(streamLivePlayerActivity.zappingLabel);
                    }
                    LinearLayout linearLayout = (LinearLayout) streamLivePlayerActivity.findCachedView(R.id.ll_channel_zapping);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                } else if (new ParentalControl(streamLivePlayerActivity).isLocked(channelByNumber.getStreamIdOrUrl(), channelByNumber.name, false)) {
                    String password = new ParentalControl(streamLivePlayerActivity).getPassword("");
                    if (password.length() == 0) {
                        streamLivePlayerActivity.playChannel(channelByNumber);
                    } else if (!streamLivePlayerActivity.isFinishing() && !AppState.isActive) {
                        // Passes the activity and the found channel on to ChannelUnlockCallback.
                        DialogHelper.showParentalPasswordDialog(streamLivePlayerActivity, password, new ChannelUnlockCallback(streamLivePlayerActivity, channelByNumber));
                    }
                } else {
                    streamLivePlayerActivity.playChannel(channelByNumber);
                }
                // Whichever branch ran, a ZapHideRunnable with index 1 is posted to the main
                // looper 2000 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new ZapHideRunnable(streamLivePlayerActivity, 1), 2000L);
                return;
            case 3:
                StreamPlayerActivity streamPlayerActivity = (StreamPlayerActivity) this.target;
                StreamPlayerActivity.Companion companion3 = StreamPlayerActivity.Companion;
                Intrinsics.checkNotNullParameter(streamPlayerActivity, "this$0");
                // Clears the pending seek offset and hides the seek overlay; index 5 does the same
                // for MyMoviePlayerActivity.
                streamPlayerActivity.seekOffset = 0;
                LinearLayout linearLayout2 = (LinearLayout) streamPlayerActivity.findCachedView(R.id.ll_seek_overlay);
                if (linearLayout2 != null) {
                    linearLayout2.setVisibility(View.GONE);
                    return;
                }
                return;
            case 4:
                IJKLivePlayerActivity iJKLivePlayerActivity = (IJKLivePlayerActivity) this.target;
                int i3 = IJKLivePlayerActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(iJKLivePlayerActivity, "this$0");
                StringBuilder sb2 = iJKLivePlayerActivity.zappingChannelNumber;
                Intrinsics.checkNotNullParameter(sb2, "<this>");
                // Empties the digit buffer so the next number starts fresh, then blanks and hides
                // the zapping display.
                sb2.setLength(0);
                TextView textView2 = (TextView) iJKLivePlayerActivity.findCachedView(R.id.tv_channel_zapping);
                if (textView2 != null) {
                    textView2.setText("");
                }
                LinearLayout linearLayout3 = (LinearLayout) iJKLivePlayerActivity.findCachedView(R.id.ll_channel_zapping);
                if (linearLayout3 != null) {
                    linearLayout3.setVisibility(View.GONE);
                    return;
                }
                return;
            case 5:
                MyMoviePlayerActivity myMoviePlayerActivity = (MyMoviePlayerActivity) this.target;
                int i4 = MyMoviePlayerActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(myMoviePlayerActivity, "this$0");
                myMoviePlayerActivity.seekOffset = 0;
                LinearLayout linearLayout4 = (LinearLayout) myMoviePlayerActivity.findCachedView(R.id.ll_seek_overlay);
                if (linearLayout4 != null) {
                    linearLayout4.setVisibility(View.GONE);
                    return;
                }
                return;
            case 6:
                ((Dialog) this.target).dismiss();
                return;
        }
    }
}
