/*
 * Shows the result of an update check on the update screen. It stores whether an update exists in
 * updateFlag, then fills the title, the description and the positive button with either
 * update-available or up-to-date texts. The version string is used in both outcomes, so it must
 * not be null.
 */
package app.callbacks;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.widget.Button;
import android.widget.TextView;

import com.velbevel.devplayer.activities.AppUpdateActivity;
import com.velbevel.swordsiptv.R;

public final class UpdateStatusRunnable implements Runnable {
    public final AppUpdateActivity activity;
    /**
     * true selects the update-available texts, false the up-to-date ones.
     */
    public final boolean updateAvailable;
    /**
     * Version shown in either message.
     */
    public final String version;

    public UpdateStatusRunnable(AppUpdateActivity appUpdateActivity, boolean z, String str) {
        this.activity = appUpdateActivity;
        this.updateAvailable = z;
        this.version = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppUpdateActivity updateActivity = this.activity;
        boolean z = this.updateAvailable;
        String version = this.version;
        int i = AppUpdateActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(updateActivity, "this$0");
        Intrinsics.checkNotNullParameter(version, "$version");
        // updateFlag is stored first and stays set even when some views are not found.
        updateActivity.updateFlag = z;
        if (z) {
            // For example, version 2.1 gives "V2.1 " followed by the update message text.
            String s = "V" + version + " " + updateActivity.getString(R.string.update_message);
            TextView textView = (TextView) updateActivity.findCachedView(R.id.text_description);
            if (textView != null) {
                textView.setText(s);
            }
            TextView textView2 = (TextView) updateActivity.findCachedView(R.id.text_title);
            if (textView2 != null) {
                textView2.setText(updateActivity.getString(R.string.new_update_available));
            }
            Button button = (Button) updateActivity.findCachedView(R.id.btn_positive);
            if (button != null) {
                button.setText(updateActivity.getString(R.string.update));
                return;
            }
            return;
        }
        String string = updateActivity.getString(R.string.no_update_message);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.no_update_message)");
        // Every "vv" in the no-update text is replaced, case-sensitively, by "v" plus the version;
        // with version 2.1, "vv" becomes "v2.1". A text without "vv" is shown unchanged.
        String s2 = StringsKt.replace(string, "vv", Intrinsics.stringPlus("v", version), false);
        TextView textView3 = (TextView) updateActivity.findCachedView(R.id.text_description);
        if (textView3 != null) {
            textView3.setText(s2);
        }
        TextView textView4 = (TextView) updateActivity.findCachedView(R.id.text_title);
        if (textView4 != null) {
            textView4.setText(updateActivity.getString(R.string.you_are_up_to_date));
        }
        // The button offers a new check instead of an update.
        Button button2 = (Button) updateActivity.findCachedView(R.id.btn_positive);
        if (button2 != null) {
            button2.setText(updateActivity.getString(R.string.check_update));
        }
    }
}
