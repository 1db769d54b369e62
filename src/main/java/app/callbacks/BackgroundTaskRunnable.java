/*
 * Runs one of four small UI or state updates, chosen by switchingField when the task runs, with
 * first and second holding that case's target object and argument. Case 0 shows a type string in
 * an import screen's loading label. Cases 1 and 2 re-run a stream search filter with a query. Any
 * other value handles a VPN state string. The two payload fields are untyped, so the caller must
 * pair each switchingField value with objects of the matching classes, or run fails with a
 * ClassCastException.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.devplayer.activities.ImportM3uActivity;
import com.velbevel.devplayer.activities.StreamActivity;
import com.velbevel.swordsiptv.R;

import java.util.Collection;
import java.util.Objects;

import adapters.ItemFilterAdapter;
import fragments.StreamSearchFragment;
import app.vpn.VpnConnectionManager;
import vpnstate.VpnState;

public final class BackgroundTaskRunnable implements Runnable {
    /**
     * Selects the branch in run: 0, 1 and 2 are explicit cases, and every other value, negative
     * ones included, takes the VPN branch.
     */
    public final int switchingField;
    /**
     * Target of the selected case, cast in run to the activity, fragment or manager that case
     * expects.
     */
    public final Object first;
    /**
     * Argument of the selected case: a label text, a search query or a VPN state name.
     */
    public final Object second;

    public BackgroundTaskRunnable(Object obj, Object obj2, int i) {
        this.switchingField = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z;
        switch (this.switchingField) {
            case 0:
                ImportM3uActivity importActivity = (ImportM3uActivity) this.first;
                String type = (String) this.second;
                int i = ImportM3uActivity.defaultFlag;
                // Both values are checked before use, so a null target or text fails here rather
                // than inside the view update.
                Intrinsics.checkNotNullParameter(importActivity, "this$0");
                Intrinsics.checkNotNullParameter(type, "$type");
                ((TextView) importActivity.findCachedView(R.id.tvLoading)).setText(type);
                return;
            case 1:
                StreamActivity streamActivity = (StreamActivity) this.first;
                CharSequence s = (CharSequence) this.second;
                Intrinsics.checkNotNullParameter(streamActivity, "this$0");
                Intrinsics.checkNotNullParameter(s, "$s");
                // Filtering is skipped when no adapter exists yet or when streamList is null or
                // empty, so a query typed before data arrives does nothing.
                ItemFilterAdapter itemFilterAdapter = streamActivity.filterAdapter;
                if (itemFilterAdapter != null) {
                    Collection streamList = streamActivity.streamList;
                    // z is true for a null or empty list, and the filter runs only when z is
                    // false.
                    if (streamList != null && !streamList.isEmpty()) {
                        z = false;
                    } else {
                        z = true;
                    }
                    if (!z) {
                        // A new ItemFilter is created on each run, bound to this adapter, and
                        // filters on the query text.
                        itemFilterAdapter.new ItemFilter().filter(s.toString());
                        return;
                    }
                    return;
                }
                return;
            case 2:
                StreamSearchFragment searchFragment = (StreamSearchFragment) this.first;
                CharSequence s2 = (CharSequence) this.second;
                Intrinsics.checkNotNullParameter(searchFragment, "this$0");
                Intrinsics.checkNotNullParameter(s2, "$s");
                // For live streams the second flag comes from the liveItemType preference, which
                // counts as 1 when preferences are not loaded; for example, a stored 2 gives
                // filterStreams(q, false, false), the same call used for non-live types.
                if (Intrinsics.areEqual(searchFragment.streamType, "live")) {
                    SharedPreferences sharedPreferences = app.prefs.AppPreferences.sharedPreferences;
                    if ((sharedPreferences == null ? 1 : sharedPreferences.getInt("liveItemType", 1)) == 1) {
                        searchFragment.filterStreams(s2.toString(), true, false);
                        return;
                    } else {
                        searchFragment.filterStreams(s2.toString(), false, false);
                        return;
                    }
                }
                searchFragment.filterStreams(s2.toString(), false, false);
                return;
            default:
                VpnConnectionManager vpnConnectionManager = (VpnConnectionManager) this.first;
                String state = (String) this.second;
                Objects.requireNonNull(vpnConnectionManager);
                // The two checks match different strings, so at most one applies; CONNECTED sets
                // the shared VpnState flag before reporting success to the manager.
                if (state.equals("CONNECTED")) {
                    Log.e("status", "connected");
                    VpnState.connected = true;
                    vpnConnectionManager.onConnectionResult(true);
                }
                // AUTH_FAILED shows a short credential error and reports failure; every other
                // state string is ignored.
                if (state.equals("AUTH_FAILED")) {
                    Toast.makeText(vpnConnectionManager.context, "Wrong Username or Password!", Toast.LENGTH_SHORT).show();
                    vpnConnectionManager.onConnectionResult(false);
                    return;
                }
                return;
        }
    }
}
