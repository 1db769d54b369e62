/*
 * Runs a backup or a restore, chosen by the launching intent's action. "BackUp" keeps isBackup
 * true and sets a default backup path, while "restore" clears isBackup and uses
 * BackupUtils.getRestorePath(null). Storage permissions are checked on create, and a denial with
 * no rationale to show opens a permission dialog. startBackup either opens the system document
 * picker on scoped storage or goes straight to runBackupOrRestore with a file URI.
 * runBackupOrRestore runs ApiService on an io thread and shows progress while it runs. It reports
 * a false result as an error and, after a successful restore, finishes with RESULT_OK.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import auth.BackupUtils
import app.auth.ButtonFocusListenerAlt
import app.auth.DialogHelper
import app.auth.PermissionUtils
import app.auth.SessionUtils
import app.callbacks.ActionClickListener
import callbacks.ApiService
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import app.callbacks.ClickListener2
import app.callbacks.ClickListener3
import callbacks.CreateDocumentCallback
import app.callbacks.MultiTaskRunnable
import app.callbacks.ResultObserver
import com.velbevel.swordsiptv.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_back_up.*
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class BackUpActivity : BaseActivity() {
    /**
     * Chooses the error text in runBackupOrRestore and whether a successful result ends the
     * activity; it stays true unless the action is "restore".
     */
    @JvmField
    var isBackup: Boolean = true

    var showBrowseButton = true
    var showPathLabel = true
    var showTitle = true
    var showRestoreOption = true
    var showBackupOption = true
    var showNegativeButton = true

    /**
     * Shown in tvPath; an empty value makes startBackup fall back to BackupUtils.getBackupPath().
     */
    @JvmField
    var backupPath: String = ""

    // ActivityResultLauncher used for the CREATE_DOCUMENT request
    @JvmField
    val openDocumentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ResultObserver(this, 0)
    )

    /**
     * Registered like the launcher above, but with CreateDocumentCallback;
     * registerForActivityResult has to run before the activity starts, which field initialisers
     * satisfy.
     */
    val createDocumentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        CreateDocumentCallback(this, 0)
    )

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a change to landscape rebuilds the activity; recreate() runs onCreate again, which
        // reapplies the theme and re-reads the intent action.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_back_up)

        btn_negative?.text = getString(R.string.back)
        btn_positive?.setOnClickListener(ClickListener2(this, 4))
        ivBack?.setOnClickListener(ClickListener(this, 4))

        btn_negative?.setOnClickListener(ClickListener3(this, 3))

        // Set focus change listeners for buttons to handle focus state changes
        btn_positive?.onFocusChangeListener = ButtonFocusListenerAlt(btn_positive, this)
        btn_negative?.onFocusChangeListener = ButtonFocusListenerAlt(btn_negative, this)
        btnBrowse?.onFocusChangeListener = ButtonFocusListenerAlt(btnBrowse, this)

        // Set OnClickListener for the button to handle click events
        btnBrowse?.setOnClickListener(ActionClickListener(this, 3))

        // Any other action, or a null intent, leaves isBackup true and backupPath empty, with the
        // browse button at its layout visibility.
        when (intent?.action) {
            "BackUp" -> {
                isBackup = true
                btn_positive?.text = getString(R.string.back_up)
                tv_title?.text = getString(R.string.back_up)
                text_title?.text = getString(R.string.back_up)
                backupPath = BackupUtils.getBackupPath()
                tvPath?.text = backupPath
                btnBrowse?.visibility = View.VISIBLE
            }

            "restore" -> {
                isBackup = false

                btn_positive?.text = getString(R.string.restore)
                tv_title?.text = getString(R.string.restore)
                text_title?.text = getString(R.string.restore)

                btnBrowse?.visibility = View.VISIBLE
                backupPath = BackupUtils.getRestorePath(null)
                tvPath?.text = backupPath
            }
        }

        PermissionUtils.checkStoragePermissions(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 200 is handled here; other codes only reach the superclass.
        if (requestCode == 200) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("BackUpActivity", "Permission granted")
            } else {
                // Handle the case when the user denies the permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.isNotEmpty()) {
                    val shouldShowRationale =
                        shouldShowRequestPermissionRationale(permissions[0])
                    if (!shouldShowRationale) {
                        // User has denied permission and selected "Don't ask again"
                        DialogHelper.showPermissionDialog(this)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadAds(rl_ads, rl_ads2)
    }

    /**
     * Builds a CREATE_DOCUMENT request whose suggested name is "backup", a timestamp and ".dev",
     * and hands it to openDocumentLauncher, whose ResultObserver receives the picker's result.
     */
    fun launchCreateDocument() {
        try {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/whatever"
                putExtra(
                    Intent.EXTRA_TITLE,
                    "backup" + SessionUtils.getTimestamp() + ".dev"
                )
            }
            // Launch failures, such as no app handling the intent, are caught, printed and shown
            // to the user as a backup error.
            openDocumentLauncher.launch(intent, null)
        } catch (e: Exception) {
            e.printStackTrace()
            runOnUiThread(MultiTaskRunnable(this, getString(R.string.backup_error), 3))
        }
    }

    /** Backup: the document picker on scoped storage, else straight to backupPath. */
    fun startBackup() {
        // Uri.fromFile gives a file URI here, while on the picker path the URI is left to the
        // launcher's callback.
        if (SessionUtils.useScopedStorage()) launchCreateDocument()
        else runBackupOrRestore(Uri.fromFile(java.io.File(backupPath.ifEmpty { BackupUtils.getBackupPath() })))
    }

    /**
     * uri may be null and is passed to ApiService unchanged; ApiService does the work on an io
     * thread, and its result is cast to Boolean in onNext.
     */
    fun runBackupOrRestore(uri: Uri?) {
        Observable.fromCallable(ApiService(this, uri))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // Called on the subscribing thread before the worker is scheduled, so progress
                    // shows for the whole run.
                    BackupUtils.showProgress(this@BackUpActivity)
                }

                override fun onNext(t: Any) {
                    val result = t as Boolean
                    if (!result) {
                        val errorMessageId =
                            if (isBackup) R.string.backup_error else R.string.unable_to_restore
                        val errorMessage = getString(errorMessageId)
                        runOnUiThread(MultiTaskRunnable(this@BackUpActivity, errorMessage, 3))
                    }

                    // Only a successful restore ends the screen; a successful backup leaves it
                    // open, and any failure stays open after showing its message.
                    if (!isBackup && result) {
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }

                override fun onComplete() {
                    // fromCallable emits once and then completes, so this runs after onNext, even
                    // when finish() was already called for a restore.
                    BackupUtils.hideProgress()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // A worker that throws is told like a false result.
                    onNext(false)
                    // RxJava never calls onComplete after onError, so progress has to be hidden
                    // here as well.
                    BackupUtils.hideProgress()
                }
            })
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
