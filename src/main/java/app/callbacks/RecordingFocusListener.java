/*
 * Shows the recording label and the focused recording icon while the dashboard's recording control
 * has focus. When focus leaves, it hides the label and restores the plain icon.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import com.velbevel.devplayer.activities.NewDashboardActivity;
import com.velbevel.swordsiptv.R;

public final class RecordingFocusListener implements View.OnFocusChangeListener {
    public final NewDashboardActivity activity;

    public RecordingFocusListener(NewDashboardActivity newDashboardActivity) {
        this.activity = newDashboardActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        NewDashboardActivity newDashboardActivity = this.activity;
        int i2 = NewDashboardActivity.DEFAULT_CODE;
        Intrinsics.checkNotNullParameter(newDashboardActivity, "this$0");
        // Views that findCachedView doesn't return are skipped, so a layout lacking one simply
        // leaves it untouched on focus changes.
        TextView textView = (TextView) newDashboardActivity.findCachedView(R.id.textRecording);
        if (textView != null) {
            textView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
        ImageView imageView = (ImageView) newDashboardActivity.findCachedView(R.id.ivRecording);
        if (imageView != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(newDashboardActivity, z ? R.drawable.recording_focused : R.drawable.recording_icon));
        }
    }
}
