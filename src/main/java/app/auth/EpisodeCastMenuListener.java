/*
 * Menu handler for an episode popup. The play item starts series playback in the app, and the
 * play_with_cast item sends the episode to a Cast session. All five inputs are fixed at
 * construction and copied into locals on each click. Ids other than these two do nothing, and
 * false is always returned.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import com.velbevel.devplayer.models.EpisodeSeasonModel;
import com.velbevel.swordsiptv.R;
import com.google.android.gms.cast.framework.CastSession;
import app.prefs.AppPreferences;

import java.util.ArrayList;

    public final class EpisodeCastMenuListener implements PopupMenu.OnMenuItemClickListener {
        public final Context context;
        public final EpisodeSeasonModel model;
        public final ArrayList episodeList;
        /**
         * The session is captured once when the listener is built, so a session that starts or
         * ends later is not seen here.
         */
        public final CastSession castSession;
        public final String extraInfo;

        public EpisodeCastMenuListener(Context context, EpisodeSeasonModel model, ArrayList episodeList, CastSession castSession, String extraInfo) {
            this.context = context;
            this.model = model;
            this.episodeList = episodeList;
            this.castSession = castSession;
            this.extraInfo = extraInfo;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            Context context = this.context;
            EpisodeSeasonModel episodeSeasonModel = this.model;
            ArrayList arrayList = this.episodeList;
            CastSession castSession = this.castSession;
            String extraInfo = this.extraInfo;
            int itemId = menuItem.getItemId();
            if (itemId != R.id.play) {
                if (itemId == R.id.play_with_cast) {
                    StreamMenuKt.castEpisode(context, castSession, episodeSeasonModel, extraInfo);
                }
            } else if (SessionUtils.isSessionValid()) {
                SharedPreferences preferences = AppPreferences.sharedPreferences;
                if (preferences != null ? preferences.getBoolean("isActive", true) : true) {
                    StreamLauncher.playSeries(context, episodeSeasonModel, arrayList, null);
                }
            }
            return false;
        }
    }
