/*
 * Click listener whose onClick does nothing; the shared instance serves any view that should
 * ignore clicks.
 */
package app.callbacks;

import android.view.View;

import com.velbevel.devplayer.activities.ShowSeriesDetailActivity;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = ShowSeriesDetailActivity.MAX_INDEX;
    }
}
