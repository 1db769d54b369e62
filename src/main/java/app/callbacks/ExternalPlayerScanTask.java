/*
 * Builds the list of installed apps that can open video, so a player picker can offer them. call
 * first fills the activity's installedApps with all applications. It then asks which activities
 * handle a VIEW intent with a video MIME type, resolves each one to its ApplicationInfo and
 * appends it to filteredApps. Results go into the activity's fields, and the return value is
 * always Boolean.TRUE.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ExternalPlayerScanTask implements Callable {
    public final ShowExternalPlayerListActivity activity;

    public ExternalPlayerScanTask(ShowExternalPlayerListActivity showExternalPlayerListActivity) {
        this.activity = showExternalPlayerListActivity;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        ShowExternalPlayerListActivity playerListActivity = this.activity;
        int i = ShowExternalPlayerListActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(playerListActivity, "this$0");
        new ArrayList();
        // filteredApps is replaced with a new list on every call, so repeated scans do not add to
        // the results of earlier runs.
        playerListActivity.filteredApps = new ArrayList<>();
        PackageManager packageManager = playerListActivity.getPackageManager();
        // installedApps is left null when getPackageManager returns null.
        playerListActivity.installedApps = packageManager == null ? null : packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File("content://media/internal/video/media")), "video/*");
        List<ResolveInfo> queryIntentActivities = playerListActivity.getPackageManager().queryIntentActivities(intent, 0);
        Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "packageManager.queryIntentActivities(intent, 0)");
        // The loop goes once per resolved activity, so a package with several video activities is
        // looked up and added once for each of them.
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            try {
                ApplicationInfo applicationInfo = playerListActivity.getPackageManager().getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
                Intrinsics.checkNotNullExpressionValue(applicationInfo, "packageManager.getApplic\u2026ageManager.GET_META_DATA)");
                // The app's own package, the one its R class belongs to, is skipped so the picker
                // does not list this app.
                if (!Intrinsics.areEqual(applicationInfo.packageName, "com.velbevel.swordsiptv")) {
                    ArrayList<ApplicationInfo> arrayList = playerListActivity.filteredApps;
                    if (arrayList != null) {
                        arrayList.add(applicationInfo);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that can't be found at this lookup throws NameNotFoundException; it is
                // logged and the loop goes on with the next handler.
                e.printStackTrace();
            }
        }
        return Boolean.TRUE;
    }
}
