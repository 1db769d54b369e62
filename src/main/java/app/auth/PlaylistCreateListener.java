/*
 * Click handler for the create-playlist dialog's save button. It trims the typed name and rejects
 * an empty one on the EditText. It then checks the playlist database for an existing category with
 * that name for the saved user. When none is found, it inserts a new playlist category whose id is
 * the current local time. On success it closes this dialog and reopens the playlist picker for the
 * same stream; on a duplicate or a failed insert it shows an error toast and leaves the dialog
 * open.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import callbacks.PlaylistChangeListener;
import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.swordsiptv.R;
import app.data.PlaylistDatabase;
import app.prefs.AppPreferences;
import app.ref.CastHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

    public final class PlaylistCreateListener implements View.OnClickListener {
        public final EditText editText;
        public final Context context;
        public final Dialog dialogCreate;
        public final StreamDataModel model;
        /**
         * The holder's value is read as the stream type string stored on the new category.
         */
        public final CastHolder streamType;
        public final PlaylistChangeListener playlistChangeListener;

        public PlaylistCreateListener(EditText editText, Context context, Dialog dialogCreate, StreamDataModel model, CastHolder streamType, PlaylistChangeListener playlistChangeListener) {
            this.editText = editText;
            this.context = context;
            this.dialogCreate = dialogCreate;
            this.model = model;
            this.streamType = streamType;
            this.playlistChangeListener = playlistChangeListener;
        }

        @Override
        public final void onClick(View view) {
            CharSequence typedName = this.editText.getText().toString();
            int length = typedName.length() - 1;
            int i = 0;
            boolean startFound = false;
            // strips characters up to ' ' from both ends
            while (i <= length) {
                boolean isWhitespace = typedName.charAt(!startFound ? i : length) <= ' ';
                if (!startFound) {
                    if (!isWhitespace) {
                        startFound = true;
                    } else {
                        i++;
                    }
                } else if (!isWhitespace) {
                    break;
                } else {
                    length--;
                }
            }
            String playlistName = typedName.subSequence(i, length + 1).toString();
            // The error stays on the field and focus returns to it, so the dialog remains open for
            // another try.
            if (playlistName.length() == 0) {
                this.editText.setError(this.context.getString(R.string.please_enter_the_new_playlist_name));
                this.editText.requestFocus();
                this.editText.requestFocusFromTouch();
                return;
            }
            String type = (String) this.streamType.value;
            PlaylistDatabase playlistDatabase = new PlaylistDatabase(this.context);
            Cursor cursor = null;
            boolean exists;
            try {
                // "-1" is used when preferences are missing or hold no userId.
                String userId = "-1";
                SharedPreferences preferences = AppPreferences.sharedPreferences;
                if (preferences != null) {
                    String savedUserId = preferences.getString("userId", "-1");
                    if (savedUserId != null) {
                        userId = savedUserId;
                    }
                }
                String query = "SELECT *FROM table_playlist_categories WHERE userid=" + userId + " AND category_name=? LIMIT 1";
                SQLiteDatabase readableDatabase = playlistDatabase.getReadableDatabase();
                // The database is stored on the helper so the finally block can close the same
                // one.
                playlistDatabase.database = readableDatabase;
                if (readableDatabase != null) {
                    // The name is bound as a ? parameter, so quotes in it match literally.
                    cursor = readableDatabase.rawQuery(query, new String[]{playlistName});
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // Any row means the name is taken, and a null cursor counts as zero rows.
                exists = (cursor == null ? 0 : cursor.getCount()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup counts as no duplicate, so creation goes ahead.
                exists = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                SQLiteDatabase database = playlistDatabase.database;
                if (database != null) {
                    database.close();
                }
            }
            if (exists) {
                ToastUtils.makeText(this.context, this.context.getString(R.string.playlist_name_exist_error), 3000, 3).show();
                return;
            }
            CategoryModel categoryModel = new CategoryModel();
            categoryModel.categoryName = playlistName;
            categoryModel.streamType = type;
            String categoryId = "";
            try {
                // The category id is the current time as 14 digits, from year down to second. If
                // formatting throws, the id stays empty.
                String format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                categoryId = format;
            } catch (Exception e) {
                categoryId = "";
            }
            categoryModel.categoryId = categoryId;
            ArrayList<CategoryModel> categories = new ArrayList<>();
            categories.add(categoryModel);
            // A second PlaylistDatabase instance does the insert. A result above 0 counts as
            // success, and anything else shows the error toast below.
            if (new PlaylistDatabase(this.context).insertCategories(categories, "playlist_category", false) > 0) {
                String message = this.context.getString(R.string.playlist_successfully_created);
                // The success toast uses AppActivity.getInstance() as its context rather than
                // this.context.
                ToastUtils.makeText(AppActivity.getInstance(), message, 2000, 1).show();
                this.dialogCreate.dismiss();
                // The playlist dialog is reopened for the same model and listener after this
                // dialog closes.
                DialogUtils.showPlaylistDialog(this.context, this.model, this.playlistChangeListener);
                return;
            }
            ToastUtils.makeText(this.context, this.context.getString(R.string.error_add_playlist_data), 3000, 3).show();
        }
    }
