/*
 * Click handler with two modes chosen by constructor. The RadioGroup constructor sets which to 0
 * and saves a sort order. The Context constructor sets which to 1 and moves to the create-playlist
 * dialog. The shared fields hold different types per mode and are cast back in onClick, so source,
 * data and callback must match the constructor that set which.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import callbacks.PlaylistChangeListener;
import app.interfaces.SortCallback;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.swordsiptv.R;

    public final class SortOrCastListener implements View.OnClickListener {
        public final int which;
        public final Dialog dialog;
        /**
         * This is a RadioGroup in mode 0 and a Context in mode 1.
         */
        public final Object source;
        public final Object data;
        public final Object callback;

        public SortOrCastListener(Dialog dialog, Context context, StreamDataModel streamDataModel, PlaylistChangeListener playlistChangeListener) {
            this.which = 1;
            this.dialog = dialog;
            this.source = context;
            this.data = streamDataModel;
            this.callback = playlistChangeListener;
        }

        @Override
        public final void onClick(View view) {
            switch (this.which) {
                case 0: {
                    RadioGroup radioGroup = (RadioGroup) this.source;
                    String type = (String) this.data;
                    SortCallback sortCallback = (SortCallback) this.callback;
                    Dialog dialog = this.dialog;
                    // Each checked button maps to a code string saved for this type: top_added 1,
                    // atoz 2, ztoa 3, channel_asc 4, channel_desc 5. No selection (-1) or any
                    // other id saves 0.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_atoz:
                            SessionUtils.setSortOrder(type, "2");
                            break;
                        case R.id.rb_channel_asc:
                            SessionUtils.setSortOrder(type, "4");
                            break;
                        case R.id.rb_channel_desc:
                            SessionUtils.setSortOrder(type, "5");
                            break;
                        case R.id.rb_top_added:
                            SessionUtils.setSortOrder(type, "1");
                            break;
                        case R.id.rb_ztoa:
                            SessionUtils.setSortOrder(type, "3");
                            break;
                        default:
                            SessionUtils.setSortOrder(type, "0");
                            break;
                    }
                    // The callback runs after the order is saved, and the dialog closes last.
                    sortCallback.onSortChanged();
                    dialog.dismiss();
                    return;
                }
                default: {
                    Dialog dialog = this.dialog;
                    Context context = (Context) this.source;
                    StreamDataModel streamDataModel = (StreamDataModel) this.data;
                    PlaylistChangeListener playlistChangeListener = (PlaylistChangeListener) this.callback;
                    // hide() rather than dismiss() leaves this dialog undismissed behind the
                    // create dialog.
                    dialog.hide();
                    DialogUtils.showCreatePlaylistDialog(context, streamDataModel, playlistChangeListener);
                    return;
                }
            }
        }

        /**
         * This constructor builds the sort mode, and type is the key passed to setSortOrder.
         */
        public SortOrCastListener(RadioGroup radioGroup, String type, SortCallback sortCallback, Dialog dialog) {
            this.which = 0;
            this.source = radioGroup;
            this.data = type;
            this.callback = sortCallback;
            this.dialog = dialog;
        }
    }
