/*
 * Menu handler for an episode's options popup that offers external player apps, Cast, MX, VLC and
 * delete. Each click first scans the external player list, whose item ids are the list positions,
 * and launches PlayExternalPlayerActivity with the episode url and the chosen app. It then matches
 * the same id against the fixed resource ids. The Cast session is read from the CastHolder at
 * click time, so a session set after the menu was built is used. Every path returns false.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import callback.ItemActionCallback;
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;
import com.velbevel.devplayer.models.EpisodeSeasonModel;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.swordsiptv.R;
import com.google.android.gms.cast.framework.CastSession;
import app.ref.CastHolder;
import app.prefs.AppPreferences;

import java.util.ArrayList;

    public final class EpisodeOptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
        public final ArrayList externalPlayerList;
        public final Context context;
        public final EpisodeSeasonModel model;
        public final PopupMenu popup;
        public final CastHolder castSession;
        public final String extraInfo;
        public final ItemActionCallback itemActionCallback;

        public EpisodeOptionsMenuListener(ArrayList externalPlayerList, Context context, EpisodeSeasonModel model, PopupMenu popup, CastHolder castSession, String extraInfo, ItemActionCallback itemActionCallback) {
            this.externalPlayerList = externalPlayerList;
            this.context = context;
            this.model = model;
            this.popup = popup;
            this.castSession = castSession;
            this.extraInfo = extraInfo;
            this.itemActionCallback = itemActionCallback;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            ArrayList externalPlayerList = this.externalPlayerList;
            Context context = this.context;
            EpisodeSeasonModel episodeSeasonModel = this.model;
            PopupMenu popupMenu = this.popup;
            CastHolder castHolder = this.castSession;
            String extraInfo = this.extraInfo;
            ItemActionCallback itemActionCallback = this.itemActionCallback;
            // Any exception while building or starting the external player intent is printed and
            // swallowed, and the fixed-id checks below still run for the same item.
            try {
                if (!externalPlayerList.isEmpty()) {
                    int size = externalPlayerList.size();
                    // item ids 0..size-1 stand for the external players
                    for (int i = 0; i < size; i++) {
                        if (menuItem.getItemId() == i) {
                            Intent intent = new Intent(context, PlayExternalPlayerActivity.class);
                            intent.putExtra("url", StreamLauncher.buildSeriesUrl(episodeSeasonModel));
                            intent.putExtra("app_name", ((ExternalPlayerModelClass) externalPlayerList.get(i)).appName);
                            intent.putExtra("package_name", ((ExternalPlayerModelClass) externalPlayerList.get(i)).packageName);
                            // Unlike the mx and vlc items, this launch has no session or isActive
                            // check.
                            context.startActivity(intent);
                            // Only the first matching position launches, because the loop stops
                            // there.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int itemId = menuItem.getItemId();
            // Delete is tested first. Every other id goes through the switch, where unknown ids
            // fall to default and do nothing.
            if (itemId != R.id.delete) {
                switch (itemId) {
                    case R.id.play_with_cast:
                        StreamMenuKt.castEpisode(context, (CastSession) castHolder.value, episodeSeasonModel, extraInfo);
                        break;
                    case R.id.play_with_mx:
                        // MX and VLC playback both need a valid session and isActive, which counts
                        // as true when preferences are null.
                        if (SessionUtils.isSessionValid()) {
                            SharedPreferences preferences = AppPreferences.sharedPreferences;
                            if (preferences != null ? preferences.getBoolean("isActive", true) : true) {
                                StreamLauncher.openExternalPlayer(context, StreamLauncher.buildSeriesUrl(episodeSeasonModel), "mx");
                            }
                        }
                        // The popup is dismissed even when the checks above block playback.
                        popupMenu.dismiss();
                        break;
                    case R.id.play_with_vlc:
                        if (SessionUtils.isSessionValid()) {
                            SharedPreferences preferences = AppPreferences.sharedPreferences;
                            if (preferences != null ? preferences.getBoolean("isActive", true) : true) {
                                StreamLauncher.openExternalPlayer(context, StreamLauncher.buildSeriesUrl(episodeSeasonModel), "vlc");
                            }
                        }
                        popupMenu.dismiss();
                        break;
                    default:
                        break;
                }
            } else {
                // Delete opens showDeleteDialog and hands it a CastInfoDialogAction built from the
                // context, episode and itemActionCallback. This listener does no deleting itself.
                DialogHelper.showDeleteDialog(context, new CastInfoDialogAction(context, episodeSeasonModel, itemActionCallback));
            }
            return false;
        }
    }
