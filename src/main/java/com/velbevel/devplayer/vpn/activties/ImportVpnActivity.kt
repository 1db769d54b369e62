/*
 * Imports OpenVPN profiles into the vpncertificate folder under AppUtils' storage path, then hands
 * off to VpnLoginActivity. In URL mode the positive button downloads and unpacks a zip archive. In
 * file mode it opens the system picker (request 300), and the chosen file is copied as is. The
 * copy runs on a plain thread and reports back on the UI thread through the ImportListener
 * methods. Storage permission is checked on start and after request 200; a permanent denial shows
 * a dialog.
 */
package com.velbevel.devplayer.vpn.activties

import app.auth.ButtonFocusListenerAlt
import app.util.AppUtils
import app.auth.DialogHelper
import app.auth.PermissionUtils
import app.vpn.VpnPrefs

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.velbevel.swordsiptv.R

import listeners.ImportListener
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

class ImportVpnActivity : AppCompatActivity(), ImportListener {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_import_vpn)

        PermissionUtils.checkStoragePermissions(this)
        findViewById<TextView>(R.id.tv_title)?.text =
            getString(R.string.imports) + " " + getString(R.string.vpn_profile)
        // back
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.btn_positive)?.setText(getString(R.string.imports))
        findViewById<Button>(R.id.btn_positive)?.onFocusChangeListener =
            ButtonFocusListenerAlt(findViewById<Button>(R.id.btn_positive), this)
        findViewById<Button>(R.id.btn_negative)?.onFocusChangeListener =
            ButtonFocusListenerAlt(findViewById<Button>(R.id.btn_negative), this)
        findViewById<Button>(R.id.button_browse)?.onFocusChangeListener =
            ButtonFocusListenerAlt(findViewById<Button>(R.id.button_browse), this)
        // The URL field starts with the profile URL from VpnPrefs.
        findViewById<EditText>(R.id.editTextUrl)
            ?.setText(VpnPrefs.profileUrl(this))
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener {
            // URL mode downloads the profile archive; file mode has the file picked first.
            if (findViewById<RadioButton>(R.id.radio_url).isChecked)
                // The trimmed text is parsed as a URI. Any scheme not starting with http is opened
                // through the content resolver, still as an archive.
                importProfiles(Uri.parse(findViewById<EditText>(R.id.editTextUrl).text.toString().trim()), true)
            else
                findViewById<Button>(R.id.button_browse).performClick()
        }
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.button_browse)?.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.setType("*/*")
            // Request 300 is the code onActivityResult looks for to start a file import.
            startActivityForResult(intent, 300)
        }

        // URL mode is checked before the listener is attached, so the listener does not run for
        // this default. The first visibility of the URL and browse views comes from the layout.
        findViewById<RadioButton>(R.id.radio_url)?.isChecked = true
        findViewById<RadioGroup>(R.id.radioGroupFile)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_url -> {
                    findViewById<EditText>(R.id.editTextUrl).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_inner_url).visibility = View.VISIBLE
                    findViewById<Button>(R.id.button_browse).visibility = View.GONE
                }
                R.id.radio_file -> {
                    findViewById<EditText>(R.id.editTextUrl).isEnabled = false
                    findViewById<LinearLayout>(R.id.ll_inner_url).visibility = View.GONE
                    findViewById<Button>(R.id.button_browse).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            PermissionUtils.checkStoragePermissions(this)
        }
        // A cancelled picker or empty result gives no data and is ignored.
        val picked = data?.data
        if (requestCode == 300 && resultCode == RESULT_OK && picked != null) {
            importProfiles(picked, false)
        }
    }

    /**
     * Off the UI thread, unpacks the profile archive at an http URL, or copies the picked file, into
     * the vpncertificate folder VpnLoginActivity lists, then reports to onImportSuccess/onImportFailed.
     */
    private fun importProfiles(source: Uri, isArchive: Boolean) {
        AppUtils.showProgress(this)
        Thread {
            try {
                // mkdirs has no effect if the folder already exists; its result is not checked.
                val dir = File(AppUtils.getStoragePath(), "vpncertificate").apply { mkdirs() }
                // Archive mode reports the folder itself; file mode replaces this with the copied
                // file's path.
                var path = dir.absolutePath
                // For a scheme of https, startsWith("http") is true and URL.openStream downloads
                // the data.
                val input = if (source.scheme?.startsWith("http") == true) URL(source.toString()).openStream()
                else contentResolver.openInputStream(source)!!
                // use closes the source stream, which also ends the ZipInputStream reading from
                // it.
                input.use { stream ->
                    if (isArchive) {
                        val zip = ZipInputStream(stream)
                        while (true) {
                            val entry = zip.nextEntry ?: break
                            // Only the last name component of each entry is kept, so "a/b.ovpn" is
                            // written as "b.ovpn" directly in dir. A later entry with the same
                            // name overwrites an earlier one. copyTo reads only to the end of the
                            // current entry.
                            if (!entry.isDirectory) File(dir, File(entry.name).name).outputStream().use { zip.copyTo(it) }
                        }
                    } else {
                        // Directories are stripped from the last segment; with none, the file is
                        // saved as profile.ovpn.
                        val file = File(dir, File(source.lastPathSegment ?: "profile.ovpn").name)
                        file.outputStream().use { stream.copyTo(it) }
                        path = file.absolutePath
                    }
                }
                runOnUiThread { onImportSuccess(path) }
            } catch (e: Exception) {
                // Any exception, from network, resolver or disk, is reported with its message on
                // the UI thread.
                runOnUiThread { onImportFailed(e.message) }
            }
        }.start()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The dialog appears only for request 200 when permission was not granted (or no result
        // came back) on API 23 or later, and no rationale is to be shown, as happens after a
        // permanent denial.
        if (requestCode == 200 && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(
                permissions[0]
            )
        ) {
            DialogHelper.showPermissionDialog(this)
        }
    }

    /**
     * Hands the imported path on to VpnLoginActivity, with the type of the mode it came from.
     */
    override fun onImportSuccess(filePath: String?) {
        AppUtils.dismissProgress()
        val intent = Intent(this, VpnLoginActivity::class.java)
        // The type reflects the radio button checked when the import finishes.
        if (findViewById<RadioButton>(R.id.radio_url).isChecked)
            intent.putExtra("type", "url")
        else
            intent.putExtra("type", "file")
        intent.putExtra("filepath", filePath)
        intent.action = "coming from import"
        // VpnLoginActivity's result goes to the screen that opened this one (request 300).
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(intent)
        // This screen closes, so going back from VpnLoginActivity skips it.
        finish()
    }

    override fun onImportFailed(message: String?) {
        // Only the progress display ends; the screen stays open so the user can try again.
        AppUtils.dismissProgress()
    }

}
