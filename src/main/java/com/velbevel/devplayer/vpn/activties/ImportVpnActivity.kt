package com.velbevel.devplayer.vpn.activties

import utils.ButtonFocusListener
import utils.AppUtils
import app.auth.DialogHelper
import app.auth.PermissionUtils

import android.content.Intent
import android.content.pm.PackageManager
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

/**
 * Picks a VPN profile source, a URL or a local file, and hands the path on to VpnLoginActivity.
 */
class ImportVpnActivity : AppCompatActivity(), ImportListener {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.prepareActivity(this)
        setContentView(R.layout.activity_import_vpn)

        // Storage permission is requested on every open; a denial is handled in
        // onRequestPermissionsResult when it carries request code 200.
        PermissionUtils.storagePermissions(this)
        findViewById<TextView>(R.id.tv_title)?.text =
            getString(R.string.imports) + " " + getString(R.string.vpn_profile)
        // back
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.btn_positive)?.setText(getString(R.string.imports))
        findViewById<Button>(R.id.btn_positive)?.onFocusChangeListener =
            ButtonFocusListener(findViewById<Button>(R.id.btn_positive), this)
        findViewById<Button>(R.id.btn_negative)?.onFocusChangeListener =
            ButtonFocusListener(findViewById<Button>(R.id.btn_negative), this)
        findViewById<Button>(R.id.button_browse)?.onFocusChangeListener =
            ButtonFocusListener(findViewById<Button>(R.id.button_browse), this)
        findViewById<EditText>(R.id.editTextUrl)
            ?.setText("http://vpn-configs.example/certs/Certificates.zip")
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener {
            AppUtils.dismissProgress()
            val intent = Intent(this, VpnLoginActivity::class.java)
            if (findViewById<RadioButton>(R.id.radio_url).isChecked)
                intent.action = "url"
            else
                intent.action = "file"
            intent.putExtra("filepath", findViewById<EditText>(R.id.editTextUrl).text.toString())
            intent.action = "coming from import"
            intent.putExtra("type", "url")
            startActivity(intent)
            // Finishing removes this screen, so going back from the login screen does not return
            // here.
            finish()
        }
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.button_browse)?.setOnClickListener {
            // Any openable document of any MIME type can be picked; the result comes back with
            // request code 300.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.setType("*/*")
            startActivityForResult(intent, 300)
        }

        // URL mode is the default. It is set before the listener is attached, so the listener does
        // not run for this initial state.
        findViewById<RadioButton>(R.id.radio_url)?.isChecked = true
        // Switching modes toggles between the editable URL field and the browse button, so only
        // one input is usable at a time.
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
        // Storage permission is requested again when an activity started with code 200 returns.
        if (requestCode == 200) {
            PermissionUtils.storagePermissions(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The dialog shows only when the first permission was refused, or the result is empty as
        // after a cancelled request, and on API 23+ no rationale would be shown any more, which is
        // the case once the user chose not to be asked again.
        if (requestCode == 200 && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= 23 && permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(
                permissions[0]
            )
        ) {
            DialogHelper.showPermissionDeniedDialog(this)
        }
    }

    /**
     * The same hand-off as the import button, but with the path reported by the import.
     */
    override fun onImportSuccess(filePath: String?) {
        AppUtils.dismissProgress()
        val intent = Intent(this, VpnLoginActivity::class.java)
        if (findViewById<RadioButton>(R.id.radio_url).isChecked)
            intent.action = "url"
        else
            intent.action = "file"
        intent.putExtra("filepath", filePath)
        intent.action = "coming from import"
        intent.putExtra("type", "url")
        startActivity(intent)
        finish()
    }

    override fun onImportFailed(message: String?) {
        // On failure only the progress is dismissed, and the user stays on this screen.
        AppUtils.dismissProgress()
    }

}
