/*
 * Menu handler for a stream's popup. The play item opens the stream in the app according to its
 * stream type, and play_with_cast sends it to the Cast session given at construction. Other ids do
 * nothing, and the method always returns false.
 */
package app.auth;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.swordsiptv.R;
import com.google.android.gms.cast.framework.CastSession;

    public final class StreamCastMenuListener implements PopupMenu.OnMenuItemClickListener {
        public final StreamDataModel model;
        public final Context context;
        public final String categoryId;
        public final String type;
        public final CastSession castSession;

        public StreamCastMenuListener(StreamDataModel model, Context context, String categoryId, String type, CastSession castSession) {
            this.model = model;
            this.context = context;
            this.categoryId = categoryId;
            this.type = type;
            this.castSession = castSession;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            StreamDataModel streamDataModel = this.model;
            Context context = this.context;
            String categoryId = this.categoryId;
            String type = this.type;
            CastSession castSession = this.castSession;
            int itemId = menuItem.getItemId();
            if (itemId != R.id.play) {
                if (itemId == R.id.play_with_cast) {
                    // The session is the one captured at construction and is passed on as is.
                    StreamMenuKt.castStream(context, castSession, streamDataModel);
                }
            } else {
                // Dispatch is on the model's streamType: "live" goes to playLiveStream and "movie"
                // to playMovie, each with categoryId and type. Any other value, or null, starts
                // nothing.
                String streamType = streamDataModel.streamType;
                if ("live".equals(streamType)) {
                    StreamLauncher.playLiveStream(context, streamDataModel, categoryId, type);
                } else if ("movie".equals(streamType)) {
                    StreamLauncher.playMovie(context, streamDataModel, categoryId, type);
                }
            }
            return false;
        }
    }
