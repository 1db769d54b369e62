/*
 * Menu handler for a programme guide entry that plays its timeshift stream through an external
 * player app, MX, VLC or Cast. Every path builds the url with buildTimeshiftUrl from the listing
 * and streamId. A click first scans the external player list, whose item ids are list positions,
 * then tests the fixed ids in the order cast, mx, vlc. Local playback is gated on a valid session
 * and the isActive preference. The Cast path is gated only on a held session and a non-empty url.
 * Every path returns false.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import cast.CastRemoteCallback;
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;
import com.velbevel.devplayer.models.EpgListing;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.swordsiptv.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import app.ref.CastHolder;
import app.prefs.AppPreferences;

import java.util.ArrayList;

    public final class ExternalPlayerMenuListener implements PopupMenu.OnMenuItemClickListener {
        public final ArrayList externalPlayerList;
        public final Context context;
        public final EpgListing model;
        public final String streamId;
        public final PopupMenu popup;
        /**
         * This holder is read at click time. Its value is cast to CastSession and may be null.
         */
        public final CastHolder castSession;

        public ExternalPlayerMenuListener(ArrayList externalPlayerList, Context context, EpgListing model, String streamId, PopupMenu popup, CastHolder castSession) {
            this.externalPlayerList = externalPlayerList;
            this.context = context;
            this.model = model;
            this.streamId = streamId;
            this.popup = popup;
            this.castSession = castSession;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            ArrayList externalPlayerList = this.externalPlayerList;
            Context context = this.context;
            EpgListing epgListing = this.model;
            String streamId = this.streamId;
            PopupMenu popupMenu = this.popup;
            CastHolder castHolder = this.castSession;
            // Exceptions from the external player launch are printed and swallowed, after which
            // the fixed-id checks still run.
            try {
                if (!externalPlayerList.isEmpty()) {
                    int size = externalPlayerList.size();
                    // item ids 0..size-1 stand for the external players
                    for (int i = 0; i < size; i++) {
                        if (menuItem.getItemId() == i) {
                            Intent intent = new Intent(context, PlayExternalPlayerActivity.class);
                            intent.putExtra("url", StreamLauncher.buildTimeshiftUrl(epgListing, streamId));
                            intent.putExtra("app_name", ((ExternalPlayerModelClass) externalPlayerList.get(i)).appName);
                            intent.putExtra("package_name", ((ExternalPlayerModelClass) externalPlayerList.get(i)).packageName);
                            // The intent is built before this gate but only started when the
                            // session is valid and isActive holds. Null preferences count as
                            // active.
                            if (SessionUtils.isSessionValid()) {
                                SharedPreferences preferences = AppPreferences.sharedPreferences;
                                if (preferences == null ? true : preferences.getBoolean("isActive", true)) {
                                    context.startActivity(intent);
                                }
                            }
                            // The loop stops at the first matching position even when the gate
                            // blocked the launch.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int itemId = menuItem.getItemId();
            // The ids are tested cast first, then mx, then vlc. Any other id reaches return false
            // with no action.
            if (itemId != R.id.play_with_cast) {
                if (itemId != R.id.play_with_mx) {
                    if (itemId == R.id.play_with_vlc) {
                        if (SessionUtils.isSessionValid()) {
                            SharedPreferences preferences = AppPreferences.sharedPreferences;
                            if (preferences == null ? true : preferences.getBoolean("isActive", true)) {
                                String timeshiftUrl = StreamLauncher.buildTimeshiftUrl(epgListing, streamId);
                                boolean hasUrl = true;
                                // An empty url skips the VLC launch.
                                if (timeshiftUrl.length() <= 0) {
                                    hasUrl = false;
                                }
                                if (hasUrl) {
                                    StreamLauncher.openExternalPlayer(context, timeshiftUrl, "vlc");
                                }
                            }
                        }
                        // The popup is dismissed whether or not VLC was opened, so a blocked
                        // session or an empty url still closes the menu.
                        popupMenu.dismiss();
                    }
                    return false;
                }
                // This block is reached only for play_with_mx. It mirrors the VLC branch and uses
                // the mx player tag.
                if (SessionUtils.isSessionValid()) {
                    SharedPreferences preferences = AppPreferences.sharedPreferences;
                    if (preferences == null ? true : preferences.getBoolean("isActive", true)) {
                        String timeshiftUrl = StreamLauncher.buildTimeshiftUrl(epgListing, streamId);
                        boolean hasUrl = true;
                        if (timeshiftUrl.length() <= 0) {
                            hasUrl = false;
                        }
                        if (hasUrl) {
                            StreamLauncher.openExternalPlayer(context, timeshiftUrl, "mx");
                        }
                    }
                }
                // The popup closes here for MX too, whatever the checks decided.
                popupMenu.dismiss();
                return false;
            }
            // This is reached only for play_with_cast. With no held session nothing is sent, and
            // the popup is left as it is.
            CastSession castSession = (CastSession) castHolder.value;
            if (castSession != null) {
                String castUrl = StreamLauncher.buildTimeshiftUrl(epgListing, streamId);
                if (castUrl.length() > 0) {
                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    String title = epgListing.getTitle();
                    // A listing with no title gets an empty Cast title rather than null.
                    if (title == null) {
                        title = "";
                    }
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
                    MediaInfo.Builder builder = new MediaInfo.Builder(castUrl);
                    builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                    builder.setContentType("videos/mp4");
                    builder.setMetadata(mediaMetadata);
                    MediaInfo mediaInfo = builder.build();
                    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                    if (remoteMediaClient != null) {
                        // The CastRemoteCallback is registered before load is called, and a fresh
                        // one is added on each cast click.
                        remoteMediaClient.registerCallback(new CastRemoteCallback(context, remoteMediaClient));
                    }
                    MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder();
                    requestBuilder.setMediaInfo(mediaInfo);
                    // The request tells the receiver to start playing automatically from position
                    // 0.
                    requestBuilder.setAutoplay(Boolean.TRUE);
                    requestBuilder.setCurrentTime(0L);
                    MediaLoadRequestData requestData = requestBuilder.build();
                    // Without a remote media client, the built request is dropped and nothing is
                    // cast.
                    if (remoteMediaClient != null) {
                        remoteMediaClient.load(requestData);
                    }
                }
            }
            return false;
        }
    }
