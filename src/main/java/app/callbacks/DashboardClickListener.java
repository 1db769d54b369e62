/*
 * Routes clicks on the dashboard's tiles to the matching screen, with index picking the tile: 0 is
 * live TV, 1 movies, 2 account info, and any other value radio. The live tile can skip the channel
 * list and resume the user's latest live stream, read from the recent-watch database. When no such
 * stream exists, it opens a live player directly. Values in AppPreferences.prefs and
 * CredentialPrefs.prefs decide between auto-play and a list screen, which list screen type to
 * open, and which player to start.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.auth.StreamLauncher;
import app.prefs.AppPreferences;
import app.data.CredentialPrefs;
import app.data.RecentWatchDatabase;
import app.state.PlayerState;
import kotlin.jvm.internal.Intrinsics;
import com.velbevel.devplayer.activities.AccountInfoActivity;
import com.velbevel.devplayer.activities.CategoryActivity;
import com.velbevel.devplayer.activities.NewDashboardActivity;
import com.velbevel.devplayer.activities.StreamFragmentActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity;

import kotlin.text.StringsKt;

public final class DashboardClickListener implements View.OnClickListener {
    /**
     * Fixed at construction and selects the branch in onClick, so one class serves several tiles.
     */
    public final int index;
    /**
     * Hosting activity, used both as the Intent context and to start each screen.
     */
    public final NewDashboardActivity activity;

    public DashboardClickListener(NewDashboardActivity newDashboardActivity, int i2) {
        this.index = i2;
        this.activity = newDashboardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.index) {
            case 0:
                NewDashboardActivity newDashboardActivity = this.activity;
                int i2 = NewDashboardActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(newDashboardActivity, "this$0");
                SharedPreferences sharedPreferences = AppPreferences.prefs;
                // A null preferences object counts as auto-play on, matching the stored default,
                // so live playback is tried unless the user switched it off.
                if ((sharedPreferences == null ? true : sharedPreferences.getBoolean("auto_play_live_channel", true))) {
                    StreamDataModel streamDataModel = null;
                    RecentWatchDatabase recentWatchDatabase = new RecentWatchDatabase(newDashboardActivity);
                    // The read runs inside a transaction that the finally block always ends; a
                    // null database skips the query and both transaction calls.
                    SQLiteDatabase readableDatabase = recentWatchDatabase.getReadableDatabase();
                    if (readableDatabase != null) {
                        readableDatabase.beginTransaction();
                    }
                    SharedPreferences sharedPreferences2 = AppPreferences.prefs;
                    // Falls back to "-1" when the prefs or the stored userId are null, so the
                    // query then matches only rows whose userid is "-1".
                    String string = "-1";
                    if (sharedPreferences2 != null) {
                        String string2 = sharedPreferences2.getString("userId", "-1");
                        if (string2 != null) {
                            string = string2;
                        }
                    }
                    Cursor rawQuery = null;
                    try {
                        // Last live stream watched by the current user
                        rawQuery = readableDatabase == null ? null : readableDatabase.rawQuery(
                                "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC LIMIT 1",
                                new String[]{string, "live"});
                        // LIMIT 1 returns at most one row, so the loop yields that row's model;
                        // with no row, streamDataModel stays null.
                        if (rawQuery != null && rawQuery.moveToFirst()) {
                            do {
                                streamDataModel = recentWatchDatabase.readModel(rawQuery);
                            } while (rawQuery.moveToNext());
                        }
                        if (readableDatabase != null) {
                            readableDatabase.setTransactionSuccessful();
                        }
                    } catch (Exception e) {
                        // A query or read error is only printed, and whatever model was read
                        // before it, possibly none, is still used below.
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed before the transaction ends and before the helper
                        // is closed.
                        if (rawQuery != null) {
                            rawQuery.close();
                        }
                        if (readableDatabase != null) {
                            readableDatabase.endTransaction();
                        }
                        recentWatchDatabase.close();
                    }
                    // No recent live stream, so a live player is opened on category "-1" instead
                    // of resuming a channel.
                    if (streamDataModel == null) {
                        try {
                            SharedPreferences sharedPreferences3 = AppPreferences.prefs;
                            // A null prefs or stored value resolves to "Native Player", which
                            // takes the else branch; only the exact text "Default Player" picks
                            // IJKLivePlayerActivity.
                            String string3 = sharedPreferences3 == null ? null : sharedPreferences3.getString("live_player_name", "Native Player");
                            if (string3 == null) {
                                string3 = "Native Player";
                            }
                            if (Intrinsics.areEqual(string3, "Default Player")) {
                                Intent intent = new Intent(newDashboardActivity, IJKLivePlayerActivity.class);
                                intent.putExtra("type", "live");
                                intent.putExtra("category_id", "-1");
                                SharedPreferences sharedPreferences4 = CredentialPrefs.prefs;
                                String string4 = sharedPreferences4 == null ? null : sharedPreferences4.getString("endpart", "streamplayer");
                                // The player starts only if the stored "endpart" value (default
                                // "streamplayer") occurs inside the literal package string. With
                                // the default it does; any value not found there makes the click
                                // do nothing.
                                if (StringsKt.contains("com.example.streamplayer", string4 != null ? string4 : "streamplayer", false)) {
                                    newDashboardActivity.startActivity(intent);
                                }
                            } else {
                                // Only this branch sets the shared PlayerState stream type to
                                // "live" before launching.
                                PlayerState.getInstance().streamType = "live";
                                Intent intent2 = new Intent(newDashboardActivity, StreamLivePlayerActivity.class);
                                intent2.putExtra("type", "live");
                                intent2.putExtra("category_id", "-1");
                                SharedPreferences sharedPreferences5 = CredentialPrefs.prefs;
                                String string5 = sharedPreferences5 == null ? null : sharedPreferences5.getString("endpart", "streamplayer");
                                if (StringsKt.contains("com.example.streamplayer", string5 != null ? string5 : "streamplayer", false)) {
                                    newDashboardActivity.startActivity(intent2);
                                }
                            }
                            return;
                        } catch (Exception e4) {
                            // Failures while building or starting the intent are printed, and the
                            // click ends without opening anything.
                            e4.printStackTrace();
                            return;
                        }
                    }
                    // A stored model resumes playback through StreamLauncher in that model's own
                    // category rather than "-1".
                    StreamLauncher.playLiveStream(newDashboardActivity, streamDataModel, streamDataModel.categoryId, "live");
                    return;
                }
                SharedPreferences sharedPreferences6 = AppPreferences.prefs;
                // With auto-play off, the live_type flag (false when missing) picks
                // CategoryActivity when true and StreamFragmentActivity otherwise.
                Intent intent3 = new Intent(newDashboardActivity, (sharedPreferences6 != null ? sharedPreferences6.getBoolean("live_type", false) : false) ? CategoryActivity.class : StreamFragmentActivity.class);
                intent3.putExtra("type", "live");
                newDashboardActivity.startActivity(intent3);
                return;
            case 1:
                Activity activity = this.activity;
                int i3 = NewDashboardActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences sharedPreferences7 = AppPreferences.prefs;
                // Same choice as the live list, driven by the movieType flag that
                // SettingToggleListener index 0 writes.
                Intent intent4 = new Intent(activity, (sharedPreferences7 != null ? sharedPreferences7.getBoolean("movieType", false) : false) ? CategoryActivity.class : StreamFragmentActivity.class);
                intent4.putExtra("type", "movie");
                activity.startActivity(intent4);
                return;
            case 2:
                Activity activity2 = this.activity;
                int i4 = NewDashboardActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                activity2.startActivity(new Intent(activity2, AccountInfoActivity.class));
                return;
            // Every index other than 0, 1 and 2 opens the radio list.
            default:
                Activity activity3 = this.activity;
                int i5 = NewDashboardActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                Intent intent5 = new Intent(activity3, StreamFragmentActivity.class);
                intent5.putExtra("type", "radio");
                activity3.startActivity(intent5);
                return;
        }
    }
}
