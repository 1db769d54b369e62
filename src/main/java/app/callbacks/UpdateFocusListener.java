/*
 * Shows the update label and the focused refresh icon while the dashboard's update control has
 * focus. When focus leaves, it hides the label and restores the plain refresh icon.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import com.velbevel.devplayer.activities.NewDashboardActivity;
import com.velbevel.swordsiptv.R;

public final class UpdateFocusListener implements View.OnFocusChangeListener {
    public final NewDashboardActivity activity;

    public UpdateFocusListener(NewDashboardActivity newDashboardActivity) {
        this.activity = newDashboardActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z2) {
        NewDashboardActivity newDashboardActivity = this.activity;
        int i2 = NewDashboardActivity.DEFAULT_CODE;
        Intrinsics.checkNotNullParameter(newDashboardActivity, "this$0");
        // Views that findCachedView doesn't return are skipped, so a layout lacking one simply
        // leaves it untouched on focus changes.
        TextView textView = (TextView) newDashboardActivity.findCachedView(R.id.textUpdate);
        if (textView != null) {
            textView.setVisibility(z2 ? View.VISIBLE : View.GONE);
        }
        ImageView imageView = (ImageView) newDashboardActivity.findCachedView(R.id.ivUpdate);
        if (imageView != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(newDashboardActivity, z2 ? R.drawable.refresh_focused : R.drawable.refresh));
        }
    }
}
