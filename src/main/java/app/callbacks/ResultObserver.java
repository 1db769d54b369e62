/*
 * One callback class serves several screens, and switchingField picks the owner class expected and
 * the action taken. As a LiveData observer, case 1 records the EPG load date and opens the
 * dashboard, case 3 shows a stream list and scrolls to the current stream, case 4 toasts a string
 * resource, and other values hand a stream list to a data fragment. As an activity-result
 * callback, case 0 takes a picked backup location and any other value refreshes recordings. Each
 * instance needs a switchingField that is valid for the interface it is registered under, because
 * owner is cast to the class that branch expects.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.devplayer.activities.ImportEPGActivity;
import com.velbevel.devplayer.activities.NewDashboardActivity;
import com.velbevel.devplayer.activities.RecordingActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.swordsiptv.R;

import java.util.ArrayList;

import adapters.StreamListAdapter;
import fragments.MessageFragment;
import fragments.StreamDataFragment;
import fragments.StreamItemClickListener;
import fragments.StreamListFragment;
import app.auth.ToastUtils;
import ui.VerticalLayoutAnimation;
import utils.DateUtils;

/**
 * Implements two unrelated callback interfaces, so one class can be registered either as a
 * LiveData observer or as an activity-result handler.
 */
public final class ResultObserver implements ActivityResultCallback<ActivityResult>, Observer {
    /**
     * Shared by both callbacks: in onChanged, values 0 and 2 fall to the default branch, and in
     * onActivityResult, anything but 0 does.
     */
    public final int switchingField;
    /**
     * Screen that registered the callback; each case casts it to its own class.
     */
    public final Object owner;

    public ResultObserver(Object obj, int i) {
        this.switchingField = i;
        this.owner = obj;
    }

    /**
     * The type of obj depends on the case: a Boolean, a list of streams, or an Integer string
     * resource id.
     */
    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.switchingField) {
            case 1:
                Activity epgActivity = (ImportEPGActivity) this.owner;
                Boolean bool = (Boolean) obj;
                int i = ImportEPGActivity.defaultFlag;
                Intrinsics.checkNotNullParameter(epgActivity, "this$0");
                // The observed Boolean is not read, so any emission saves the current date and
                // moves on to the dashboard.
                String currentDate = DateUtils.getCurrentDate();
                SharedPreferences.Editor editor = app.prefs.AppPreferences.editor;
                if (editor != null) {
                    editor.putString("epgdataloadeddate", currentDate);
                }
                SharedPreferences.Editor editor2 = app.prefs.AppPreferences.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                epgActivity.startActivity(new Intent(epgActivity, NewDashboardActivity.class));
                // Finishing after startActivity takes the import screen off the back stack.
                epgActivity.finish();
                return;
            case 3:
                final StreamListFragment listFragment = (StreamListFragment) this.owner;
                ArrayList arrayList = (ArrayList) obj;
                int i2 = StreamListFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(listFragment, "this$0");
                Unit unit = null;
                // A null emission becomes an empty list, so streamList is never null for the
                // adapter and the loop below.
                if (arrayList != null) {
                    listFragment.streamList = arrayList;
                    unit = Unit.INSTANCE;
                }
                if (unit == null) {
                    listFragment.streamList = new ArrayList<>();
                }
                // The progress view is hidden even when no context is attached.
                View progressBar = listFragment.findCachedView(R.id.include_progress_bar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // With no context, which is the case when the fragment is detached, no adapter is
                // built.
                Context context = listFragment.getContext();
                if (context != null) {
                    RecyclerView recyclerView = (RecyclerView) listFragment.findCachedView(R.id.recyclerView);
                    if (recyclerView != null) {
                        VerticalLayoutAnimation.setupRecyclerView(1, false, recyclerView);
                    }
                    // A new adapter is built on each emission and replaces any earlier one on the
                    // RecyclerView.
                    listFragment.adapter = new StreamListAdapter(context, listFragment.streamList, listFragment.currentStream, listFragment.streamType, true, new StreamItemClickListener(listFragment, context));
                    RecyclerView recyclerView2 = (RecyclerView) listFragment.findCachedView(R.id.recyclerView);
                    if (recyclerView2 != null) {
                        recyclerView2.setAdapter(listFragment.adapter);
                    }
                    int size = listFragment.streamList.size();
                    // Linear search for the item whose streamId equals currentStream's. For
                    // example, a match at index 7 scrolls to position 7 and stops, and no match
                    // leaves the scroll as it was. currentStream must be non-null whenever the
                    // list is not empty, or the check throws.
                    for (int i3 = 0; i3 < size; i3++) {
                        Object obj2 = listFragment.streamList.get(i3);
                        Intrinsics.checkNotNullExpressionValue(obj2, "streamList[index]");
                        StreamDataModel streamDataModel = (StreamDataModel) obj2;
                        StreamDataModel streamDataModel2 = listFragment.currentStream;
                        Intrinsics.checkNotNull(streamDataModel2);
                        if (Intrinsics.areEqual(streamDataModel2.streamId, streamDataModel.streamId)) {
                            RecyclerView recyclerView3 = (RecyclerView) listFragment.findCachedView(R.id.recyclerView);
                            if (recyclerView3 != null) {
                                recyclerView3.scrollToPosition(i3);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            case 4:
                Fragment messageFragment = (MessageFragment) this.owner;
                Integer num = (Integer) obj;
                int i4 = MessageFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(messageFragment, "this$0");
                // The value is a string resource id, which getString resolves; requireContext
                // throws if the fragment is detached.
                Intrinsics.checkNotNullExpressionValue(num, "it");
                ToastUtils.makeText(messageFragment.requireContext(), messageFragment.getString(num), 3000, 3).show();
                return;
            default:
                StreamDataFragment dataFragment = (StreamDataFragment) this.owner;
                // Unlike case 3, a null list is passed unchanged to showStreams.
                ArrayList<StreamDataModel> arrayList2 = (ArrayList) obj;
                int i5 = StreamDataFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(dataFragment, "this$0");
                View progressView = dataFragment.findCachedView(R.id.include_progress_bar);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                dataFragment.streamList = arrayList2;
                dataFragment.showStreams();
                return;
        }
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(ActivityResult result) {
        switch (this.switchingField) {
            case 0:
                BackUpActivity backUpActivity = (BackUpActivity) this.owner;
                int i = BackUpActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(backUpActivity, "this$0");
                // A cancelled or failed pick leaves backupPath and the screen unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    // Falls back to an empty path when the result has no Intent, no Uri, or a Uri
                    // without a path.
                    String str = "";
                    if (intent != null) {
                        Uri data = intent.getData();
                        String path = data == null ? null : data.getPath();
                        if (path != null) {
                            str = path;
                        }
                    }
                    // The Uri's path is shown as text, while runBackupOrRestore gets the full Uri,
                    // which is null when no data came back.
                    backUpActivity.backupPath = str;
                    TextView textView = (TextView) backUpActivity.findCachedView(R.id.tvPath);
                    if (textView != null) {
                        textView.setText(backUpActivity.backupPath);
                    }
                    Intent intent2 = result.getData();
                    backUpActivity.runBackupOrRestore(intent2 != null ? intent2.getData() : null);
                    return;
                }
                return;
            default:
                RecordingActivity recordingActivity = (RecordingActivity) this.owner;
                int i3 = RecordingActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(recordingActivity, "this$0");
                // The recordings list is refreshed only on RESULT_OK.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    recordingActivity.refreshRecordings();
                    return;
                }
                return;
        }
    }
}
