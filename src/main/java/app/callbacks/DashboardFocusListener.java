/*
 * Updates dashboard or series-detail views when a watched view gains or loses focus, with index
 * choosing the branch. Index 0 sets the logout label and shows it with a focused logout icon while
 * focused, then hides the label and shows the lockout icon once focus leaves. Any other index
 * scrolls the detail page back to the top when focus arrives.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import com.velbevel.devplayer.activities.NewDashboardActivity;
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity;
import com.velbevel.swordsiptv.R;

/**
 * The index decides what target must be. Index 0 needs a NewDashboardActivity, and any other index
 * needs a ShowSeriesDetailActivity. A mismatch fails with a ClassCastException on the first focus
 * change.
 */
public final class DashboardFocusListener implements View.OnFocusChangeListener {
    /**
     * Chooses the branch in onFocusChange and must agree with the type of target.
     */
    public final int index;
    public final Object target;

    public DashboardFocusListener(AppCompatActivity obj, int i2) {
        this.index = i2;
        this.target = obj;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z2) {
        // Starts as VISIBLE and becomes GONE only on focus loss in the index 0 branch.
        int i2 = View.VISIBLE;
        switch (this.index) {
            case 0:
                NewDashboardActivity newDashboardActivity = (NewDashboardActivity) this.target;
                int i3 = NewDashboardActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(newDashboardActivity, "this$0");
                // The label text is reset to the logout string on every focus change, gained or
                // lost; views that findCachedView doesn't return are skipped.
                TextView textView = (TextView) newDashboardActivity.findCachedView(R.id.textSwitchAccount);
                if (textView != null) {
                    textView.setText(newDashboardActivity.getString(R.string.logout));
                }
                TextView textView2 = (TextView) newDashboardActivity.findCachedView(R.id.textSwitchAccount);
                if (textView2 != null) {
                    if (!z2) {
                        i2 = View.GONE;
                    }
                    textView2.setVisibility(i2);
                }
                ImageView imageView = (ImageView) newDashboardActivity.findCachedView(R.id.ivMultiUser);
                if (imageView != null) {
                    // z2 true selects the focused logout drawable, false the lockout drawable.
                    imageView.setImageDrawable(ContextCompat.getDrawable(newDashboardActivity, z2 ? R.drawable.logout_focused : R.drawable.lockout));
                    return;
                }
                return;
            default:
                ShowSeriesDetailActivity seriesDetailActivity = (ShowSeriesDetailActivity) this.target;
                int i4 = ShowSeriesDetailActivity.MAX_INDEX;
                Intrinsics.checkNotNullParameter(seriesDetailActivity, "this$0");
                // Losing focus leaves the scroll position unchanged.
                if (z2) {
                    ScrollView scrollView = (ScrollView) seriesDetailActivity.findCachedView(R.id.scrollView);
                    if (scrollView != null) {
                        scrollView.setScrollY(0);
                    }
                }
                return;
        }
    }
}
