/*
 * Routes view clicks to one of many screen-specific behaviours, chosen by an actionId fixed at
 * construction, with host cast to the concrete type each branch expects, so a mismatched pairing
 * fails with ClassCastException only when the view is clicked. Most branches pop the back stack
 * through the back dispatcher, start another activity, or open a dialog or file picker. The larger
 * branches choose a backup file to restore, start or set up a VPN connection, and validate the VPN
 * form before storing a VPNModel in a static field and in shared preferences. The listener itself
 * keeps only its two final fields; any state read or written lives on host, in statics or in
 * preferences.
 */
package app.callbacks;

import kotlin.text.StringsKt;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import app.auth.DialogHelper;
import app.auth.PermissionUtils;
import app.auth.SessionUtils;
import app.auth.ToastUtils;
import app.config.AppConfig;
import app.dialogs.ActionDialog;
import app.dialogs.PagerDialog;
import app.vpn.VpnConnectionManager;
import app.vpn.VpnPrefs;
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity;
import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.AppLanguageActivity;
import com.velbevel.devplayer.activities.AppUpdateActivity;
import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.devplayer.activities.CatchUpActivity;
import com.velbevel.devplayer.activities.CategoryActivity;
import com.velbevel.devplayer.activities.EPGSettingsActivity;
import com.velbevel.devplayer.activities.MultiUserActivity;
import com.velbevel.devplayer.activities.OtherAppActivity;
import com.velbevel.devplayer.activities.SeriesEpisodeActivity;
import com.velbevel.devplayer.activities.StreamFormatActivity;
import com.velbevel.devplayer.activities.TermsConditionActivity;
import com.velbevel.devplayer.activities.WelcomeActivity;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity;
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity;
import com.velbevel.ndplayer.activities.MainActivity;
import com.velbevel.swordsiptv.R;
import androidx.activity.ComponentActivity;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.skyfishjy.library.RippleBackground;

import java.io.File;

import xyz.velbevel.openvpn.VPNModel;

/**
 * Click listener shared by several screens; actionId selects which handler runs on host.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value other than 0 to 21, negatives included, falls to
     * the default branch, which requires a MainActivity host.
     */
    public final int actionId;
    /**
     * Typed as Object so one class can serve many screens; each branch casts it, so the type
     * passed in must match what that actionId's branch expects.
     */
    public final Object host;

    /**
     * Neither argument is checked here, so a wrong host type for the given actionId shows up only
     * when a click arrives.
     */
    public ActionClickListener(Object host, int actionId) {
        this.actionId = actionId;
        this.host = host;
    }

    /**
     * The clicked view v is never read; behaviour depends only on actionId and host.
     */
    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                AddedExternalPlayerActivity activity = (AddedExternalPlayerActivity) host;
                // Going through the dispatcher lets any registered back callbacks run before the
                // default back handling.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 1: {
                AppLanguageActivity activity = (AppLanguageActivity) host;
                // This branch calls onBackPressed on the activity directly instead of using its
                // dispatcher as the neighbouring back branches do.
                activity.onBackPressed();
                break;
            }
            case 2: {
                AppUpdateActivity activity = (AppUpdateActivity) host;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 3: {
                BackUpActivity activity = (BackUpActivity) host;
                // In both storage modes, a screen with isBackup set starts the backup at once
                // without any picker; only the restore side differs between the system document
                // picker and the library file picker.
                if (SessionUtils.useScopedStorage()) {
                    if (activity.isBackup) {
                        activity.startBackup();
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("application/octet-stream");
                            // Intent.setIdentifier exists only from API 29, so older devices skip
                            // it; the identifier takes part in intent equality and does not filter
                            // which documents are listed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                intent.setIdentifier(".dev");
                            }
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Lets the app read the document URI that comes back from the picker.
                            intent.setFlags(intent.getFlags() | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The result arrives through the activity's launcher callback; if no
                            // app can handle the request, the exception is only logged and the
                            // click has no visible effect.
                            activity.openDocumentLauncher.launch(intent, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (activity.isBackup) {
                        activity.startBackup();
                    } else {
                        DialogProperties properties = new DialogProperties();
                        // Limits the picker to files ending in .dev, matching the identifier used
                        // on the scoped-storage path.
                        properties.extensions = new String[]{".dev"};
                        FilePickerDialog dialog = new FilePickerDialog(activity, properties);
                        dialog.setTitle(activity.getString(R.string.select_file));
                        // Root, error directory and starting offset all point to /mnt, so browsing
                        // begins there and cannot go above it.
                        properties.root = new File("/mnt");
                        properties.error_dir = new File("/mnt");
                        properties.offset = new File("/mnt");
                        // The chosen file goes to a SelectionListener built with this activity and
                        // code 0.
                        dialog.setDialogSelectionListener(new SelectionListener(activity, 0));
                        Window window = dialog.getWindow();
                        // The dialog window may be null, so the bottom-to-top animation and the
                        // full-screen size are applied only when it exists.
                        WindowManager.LayoutParams layoutParams = window == null ? null : window.getAttributes();
                        if (layoutParams != null) {
                            layoutParams.windowAnimations = R.style.DialogAnimationBottomToTop;
                        }
                        Window dialogWindow = dialog.getWindow();
                        if (dialogWindow != null) {
                            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        }
                        dialog.show();
                    }
                }
                break;
            }
            case 4: {
                CatchUpActivity activity = (CatchUpActivity) host;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 5: {
                CategoryActivity activity = (CategoryActivity) host;
                // The sort dialog opens with the sort key stored for this screen's category type,
                // and CategoryRefreshCallback receives the outcome.
                DialogHelper.showSortDialog(activity, SessionUtils.getSortKey(activity.categoryType), new CategoryRefreshCallback(activity));
                break;
            }
            case 6: {
                EPGSettingsActivity activity = (EPGSettingsActivity) host;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 7: {
                MultiUserActivity activity = (MultiUserActivity) host;
                // The multi-user screen is not finished, so pressing back from the welcome screen
                // returns to it.
                Intent intent = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 8: {
                OtherAppActivity activity = (OtherAppActivity) host;
                try {
                    // Opens the store listing for the package id as a VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.personaldiary"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Reached when no app can open the link; the toast is shown through the
                    // application-wide AppActivity instance rather than this screen.
                    e.printStackTrace();
                    String msg = activity.getString(R.string.device_not_supported);
                    ToastUtils.makeText(AppActivity.getInstance(), msg, 3000, 3).show();
                }
                break;
            }
            case 9: {
                SeriesEpisodeActivity activity = (SeriesEpisodeActivity) host;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 10: {
                // Back on any screen that builds it (StreamFormatActivity, NewSettingsActivity, SpeedTestActivity).
                ComponentActivity activity = (ComponentActivity) host;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 11: {
                // OtherAppActivity builds it for "install Xtream player"; elsewhere it is back.
                if (host instanceof OtherAppActivity) {
                    ((OtherAppActivity) host).openStore("com.example.xtreamplayer");
                    break;
                }
                // Any other host is treated as a plain ComponentActivity and only goes back.
                ComponentActivity activity = (ComponentActivity) host;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 12: {
                WelcomeActivity activity = (WelcomeActivity) host;
                // The welcome screen stays in the back stack under the VPN connect screen.
                Intent intent = new Intent(activity, VPNConnectActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 13: {
                ActionDialog activity = (ActionDialog) host;
                // The dialog is dismissed before the listener runs, so the listener always sees it
                // closed; each is null-checked, so a missing dialog or listener is simply skipped.
                Dialog dialog = activity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                ActionDialog.Listener listener = activity.listener;
                if (listener != null) {
                    listener.onAction();
                }
                break;
            }
            case 14: {
                PagerDialog activity = (PagerDialog) host;
                // step back, wrapping from the first item to the last
                if (activity.currentIndex == 0) {
                    // Example: with 5 items, index 0 becomes 4, while index 3 becomes 2 in the
                    // else path.
                    activity.currentIndex = activity.items.size() - 1;
                } else {
                    --activity.currentIndex;
                    if (activity.currentIndex < 0) {
                        activity.currentIndex = 0;
                    }
                }
                // Re-renders the dialog for the updated index.
                activity.showCurrent();
                break;
            }
            case 15: {
                StreamLivePlayerActivity activity = (StreamLivePlayerActivity) host;
                // While the player is locked the click is ignored entirely.
                if (!activity.isLocked) {
                    // advance to the next category, wrapping to the first
                    if (activity.categoryIndex == activity.categoryList.size() - 1) {
                        // Example: with 4 categories, index 3 wraps to 0 and index 1 moves to 2.
                        activity.categoryIndex = 0;
                    } else {
                        ++activity.categoryIndex;
                    }
                    // Reloads content for the newly selected category index.
                    activity.loadCategory(false, false);
                }
                break;
            }
            case 16: {
                // Any Activity host works here, since only startActivity and getString are needed.
                Context activity = (Activity) host;
                try {
                    String url = "https://docs.example/document/pub";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // As in the store-link branch, a device with no app for the link gets a toast
                    // instead of a crash.
                    e.printStackTrace();
                    String msg = activity.getString(R.string.device_not_supported);
                    ToastUtils.makeText(AppActivity.getInstance(), msg, 3000, 3).show();
                }
                break;
            }
            case 17: {
                AddedVpnCertificateActivity activity = (AddedVpnCertificateActivity) host;
                Intent intent = new Intent(activity, ImportVpnActivity.class);
                // The import screen is started for a result, and request code 300 lets the host
                // recognise its reply in onActivityResult.
                activity.startActivityForResult(intent, 300);
                break;
            }
            case 18: {
                ConnectVpnActivity activity = (ConnectVpnActivity) host;
                // When the connected flag is set, the existing manager is asked to connect;
                // otherwise the manager is first set up through initVpnManager. Both paths start
                // the ripple animation and update the status text.
                if (activity.connected) {
                    activity.updateStatusText(activity.getString(R.string.connecting));
                    RippleBackground ripple = activity.findViewById(R.id.pulsator);
                    if (ripple != null) {
                        ripple.startRippleAnimation();
                    }
                    VpnConnectionManager vpnManager = activity.vpnManager;
                    if (vpnManager != null) {
                        vpnManager.connect();
                    }
                } else {
                    RippleBackground ripple = activity.findViewById(R.id.pulsator);
                    if (ripple != null) {
                        ripple.startRippleAnimation();
                    }
                    activity.updateStatusText(activity.getString(R.string.loading));
                    activity.initVpnManager();
                }
                break;
            }
            case 19: {
                ImportVpnActivity activity = (ImportVpnActivity) host;
                DialogProperties properties = new DialogProperties();
                // Limits the picker to .ovpn files; unlike the backup picker, no root directory or
                // window size is set.
                properties.extensions = new String[]{".ovpn"};
                FilePickerDialog dialog = new FilePickerDialog(activity, properties);
                dialog.setTitle(activity.getString(R.string.select_file));
                // The chosen file goes to a PickerResultListener built with this activity and code
                // 4.
                dialog.setDialogSelectionListener(new PickerResultListener(activity, 4));
                dialog.show();
                break;
            }
            case 20: {
                VPNConnectActivity activity = (VPNConnectActivity) host;
                // Without storage permission the whole branch does nothing.
                boolean hasStoragePermissions = PermissionUtils.checkStoragePermissions(activity);
                if (hasStoragePermissions) {
                    // With the connected flag set, the form is not read at all and the existing
                    // connection manager is reused.
                    if (activity.connected) {
                        VpnConnectionManager connectionManager = activity.connectionManager;
                        if (connectionManager != null) {
                            connectionManager.connect();
                        }
                    } else {
                        EditText urlField = (EditText) activity.findViewCached(R.id.editTextUrl);
                        // Each field's text is trimmed of surrounding whitespace; if the view is
                        // missing, String.valueOf turns the null into the four-letter text "null"
                        // rather than an empty string.
                        String path = StringsKt.trim(String.valueOf(urlField == null ? null : urlField.getText())).toString();
                        EditText usernameField = (EditText) activity.findViewCached(R.id.editTextUsername);
                        String username = StringsKt.trim(String.valueOf(usernameField == null ? null : usernameField.getText())).toString();
                        EditText passwordField = (EditText) activity.findViewCached(R.id.editTextPassword);
                        String password = StringsKt.trim(String.valueOf(passwordField == null ? null : passwordField.getText())).toString();
                        // An empty path shows an error through MultiTaskRunnable with code 3,
                        // posted to the UI thread.
                        if (path.length() == 0) {
                            String error1 = activity.getString(R.string.please_select_file_or_url);
                            Runnable runnable = new MultiTaskRunnable(activity, error1, 3);
                            activity.runOnUiThread(runnable);
                        } else {
                            boolean isUrl = StringsKt.startsWith(path, "http", false);
                            if (!isUrl && !StringsKt.endsWith(path, ".ovpn", false)) {
                                String error2 = "invalid path";
                                Runnable runnable = new MultiTaskRunnable(activity, error2, 3);
                                activity.runOnUiThread(runnable);
                            } else {
                                VPNModel vpnModel = new VPNModel();
                                // The new model is published to the static field before the checks
                                // below, so it stays there even if a later check fails.
                                VPNConnectActivity.vpnModel = vpnModel;
                                vpnModel.path = path;
                                vpnModel.name = path;
                                vpnModel.packageName = "com.velbevel.swordsiptv";
                                if (isUrl) {
                                    VPNModel current = VPNConnectActivity.vpnModel;
                                    if (current != null) {
                                        current.certificateType = "url";
                                    }
                                    // apply writes the preference asynchronously; the model's
                                    // certificate type and the stored preference are kept in step.
                                    activity.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit().putString("certificateType", "url").apply();
                                } else {
                                    VPNModel current = VPNConnectActivity.vpnModel;
                                    if (current != null) {
                                        current.fileUri = activity.selectedFileUri;
                                    }
                                    if (current != null) {
                                        current.certificateType = "file";
                                    }
                                    activity.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit().putString("certificateType", "file").apply();
                                    // Auto-connect is switched off only for file certificates, not
                                    // URLs.
                                    VpnPrefs.setAutoConnect(activity, Boolean.FALSE);
                                    // Under scoped storage a typed .ovpn path alone is not enough:
                                    // a file must have been picked, otherwise an error is shown
                                    // and the method returns before the path is saved.
                                    if (SessionUtils.useScopedStorage()) {
                                        boolean isFileEmpty = activity.selectedFileUri == null;
                                        if (isFileEmpty) {
                                            String error3 = activity.getString(R.string.please_select_file_or_url);
                                            Runnable runnable = new MultiTaskRunnable(activity, error3, 3);
                                            activity.runOnUiThread(runnable);
                                            return;
                                        }
                                    }
                                }
                                // The path is saved before the credential checks, so it persists
                                // even when a credential field is later flagged as empty.
                                activity.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit().putString("path", path).apply();
                                RadioButton radioYes = (RadioButton) activity.findViewCached(R.id.radio_yes);
                                // Three auth modes follow: radio_yes needs both username and
                                // password and sets authType 2; radioPrivateKey needs only a
                                // password and sets authType 3; neither clears both credentials
                                // and sets authType 1.
                                boolean isUsernamePasswordChecked = radioYes == null ? false : radioYes.isChecked();
                                if (isUsernamePasswordChecked) {
                                    boolean isUsernameEmpty = username.length() == 0;
                                    if (isUsernameEmpty) {
                                        // The username is checked first, so the password field is
                                        // flagged only once a username is present.
                                        activity.showFieldError((EditText) activity.findViewCached(R.id.editTextUsername));
                                    } else {
                                        boolean isPasswordEmpty = password.length() == 0;
                                        if (isPasswordEmpty) {
                                            activity.showFieldError((EditText) activity.findViewCached(R.id.editTextPassword));
                                        } else {
                                            VPNModel current = VPNConnectActivity.vpnModel;
                                            if (current != null) {
                                                current.username = username;
                                            }
                                            if (current != null) {
                                                current.password = password;
                                            }
                                            if (current != null) {
                                                current.path = path;
                                            }
                                            if (current != null) {
                                                current.fileUri = activity.selectedFileUri;
                                            }
                                            if (current != null) {
                                                current.authType = 2;
                                            }
                                            // The filled model is saved before the connection
                                            // starts.
                                            VpnPrefs.saveModel(activity, current);
                                            activity.startVpnConnection();
                                        }
                                    }
                                } else {
                                    RadioButton radioPrivateKey = (RadioButton) activity.findViewCached(R.id.radioPrivateKey);
                                    boolean isPrivateKeyChecked = radioPrivateKey == null ? false : radioPrivateKey.isChecked();
                                    if (isPrivateKeyChecked) {
                                        // In private-key mode the username is not required and may
                                        // be stored empty.
                                        boolean isPasswordEmpty2 = password.length() == 0;
                                        if (isPasswordEmpty2) {
                                            activity.showFieldError((EditText) activity.findViewCached(R.id.editTextPassword));
                                        } else {
                                            VPNModel current = VPNConnectActivity.vpnModel;
                                            if (current != null) {
                                                current.username = username;
                                            }
                                            if (current != null) {
                                                current.password = password;
                                            }
                                            if (current != null) {
                                                current.path = path;
                                            }
                                            if (current != null) {
                                                current.fileUri = activity.selectedFileUri;
                                            }
                                            if (current != null) {
                                                current.authType = 3;
                                            }
                                            VpnPrefs.saveModel(activity, current);
                                            activity.startVpnConnection();
                                        }
                                    } else {
                                        // In this mode the model is not passed to
                                        // VpnPrefs.saveModel before the connection starts, unlike
                                        // the other two modes.
                                        VPNModel current = VPNConnectActivity.vpnModel;
                                        if (current != null) {
                                            current.username = "";
                                        }
                                        if (current != null) {
                                            current.password = "";
                                        }
                                        if (current != null) {
                                            current.authType = 1;
                                        }
                                        if (current != null) {
                                            current.fileUri = activity.selectedFileUri;
                                        }
                                        activity.startVpnConnection();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 21: {
                VpnLoginActivity activity = (VpnLoginActivity) host;
                // Goes back through the dispatcher, like the other back branches.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            default: {
                MainActivity activity = (MainActivity) host;
                // startMode is set before proceed runs, so proceed already sees the value 1.
                AppConfig.startMode = 1;
                activity.proceed();
                break;
            }
        }
    }
}
