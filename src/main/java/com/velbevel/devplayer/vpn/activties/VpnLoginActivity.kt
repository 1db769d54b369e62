/*
 * Screen for choosing a .ovpn profile and saving it to the database. The launching Intent's "type"
 * extra picks the source: "url", also the default, lists the .ovpn files in the vpncertificate
 * folder under AppUtils.getStoragePath() in a spinner loaded by LoadCertificatesTask, while "file"
 * hides the spinner and uses the "filepath" extra. hasProfile checks that a choice exists.
 * saveVpnProfile derives the display name, stores a VpnModel through DatabaseHelper and, when
 * asked, finishes with RESULT_OK. certificateFiles and serverFileNames are parallel lists, so one
 * spinner position indexes both.
 */
package com.velbevel.devplayer.vpn.activties

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util.AppUtils
import app.auth.ButtonFocusListenerAlt
import app.auth.PermissionUtils
import app.auth.ToastUtils
import app.callbacks.ActionClickListener
import app.callbacks.ClickListener
import app.callbacks.ClickListener2
import app.callbacks.ClickListener3
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.swordsiptv.R
import listeners.SpinnerSelectListener
import database.DatabaseHelper
import java.io.File
import java.util.regex.Pattern

class VpnLoginActivity : AppCompatActivity() {

    /**
     * Filled by LoadCertificatesTask in the same order as serverFileNames.
     */
    var certificateFiles: ArrayList<File>? = null
    var serverFileNames:ArrayList<String>? = null
    var fileName:String=""
    var filePath:String=""
    var configType:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_vpn_login)

        fileName= intent?.getStringExtra("filename")?:""
        filePath= intent?.getStringExtra("filepath")?:""
        intent?.getStringExtra("directoty_path")
        // A value other than "url" or "file" starts no task and leaves the spinner's visibility as
        // the layout sets it.
        configType = intent?.getStringExtra("type")?:"url"
        if (configType=="url"){
            // THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of queuing
            // on the serial default executor.
            LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            findViewById<LinearLayout>(R.id.ll_spinner)?.visibility= LinearLayout.VISIBLE
        }else if (configType=="file"){
            findViewById<LinearLayout>(R.id.ll_spinner)?.visibility= LinearLayout.GONE
        }
        findViewById<TextView>(R.id.tv_title)?.text=getString(R.string.vpn_profile)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ActionClickListener(this, 21))
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(ClickListener2(this, 24))
        findViewById<Button>(R.id.button_save_connect)?.setOnClickListener(ClickListener(this, 28))
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(ClickListener3(this, 22))

        findViewById<Button>(R.id.btn_positive)?.setOnFocusChangeListener(ButtonFocusListenerAlt(findViewById<Button>(R.id.btn_positive),this))
        findViewById<Button>(R.id.button_save_connect)?.setOnFocusChangeListener(ButtonFocusListenerAlt(findViewById<Button>(R.id.button_save_connect),this))
        findViewById<Button>(R.id.btn_negative)?.setOnFocusChangeListener(ButtonFocusListenerAlt(findViewById<Button>(R.id.btn_negative),this))
    }
    /** Whether there is a profile to save (a listed file, or the passed path); says so when not. */
    fun hasProfile(): Boolean {
        // With no items the spinner reports -1, for example when the folder holds no .ovpn files;
        // in file mode an empty filePath fails the check.
        val has = if (configType == "url") findViewById<Spinner>(R.id.spinner).selectedItemPosition >= 0 else filePath.isNotEmpty()
        if (!has) ToastUtils.makeText(this, getString(R.string.please_select_file_or_url), 3000, 3).show()
        return has
    }

    fun saveVpnProfile(complete : Boolean){
        if(configType=="url"){
            // Path and name come from the same spinner index in the two parallel lists; a null
            // file list gives an empty path.
            this.filePath = certificateFiles?.get(findViewById<Spinner>(R.id.spinner).selectedItemPosition)?.absolutePath?:""
            fileName = this.serverFileNames!![findViewById<Spinner>(R.id.spinner).selectedItemPosition]
        }else{
            // Takes the last "/" segment and drops ".ovpn", so "/sdcard/vpn/home.ovpn" gives
            // "home"; a path with no "/" is used whole.
            fileName = this.filePath.split("/").get(this.filePath.split("/").size-1).removeSuffix(".ovpn")
        }
        var vpnModel=VpnModel()
        vpnModel.filePath=this.filePath
        vpnModel.fileName=fileName
        // The model is saved on every call; complete only decides whether the screen closes
        // afterwards.
        DatabaseHelper(this).saveModel(vpnModel)
        if (complete){
            // The caller gets success with an empty Intent and no extras.
            setResult(Activity.RESULT_OK,Intent())
            finish()
        }
    }
    @SuppressLint("StaticFieldLeak")
    inner class LoadCertificatesTask : AsyncTask<Boolean, Void, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Both lists are recreated on each run. listFiles returns null for a missing or unreadable
         * folder, which yields false, and true is returned only when at least one .ovpn name was
         * found.
         */
        override fun doInBackground(vararg booleans: Boolean?): Boolean {
            var isdisplay= false
            certificateFiles = ArrayList<File>()
            serverFileNames = ArrayList<String>()
            val certificateDirectory = File("${AppUtils.getStoragePath()}/vpncertificate")
            val files = certificateDirectory.listFiles()
            if (files != null && files.isNotEmpty()){
                for (file in files) {
                    if (file.name.endsWith(".ovpn")) {
                        certificateFiles?.add(file)
                        var fileName=file.name
                        if (fileName.endsWith(".ovpn")) {
                            // The pattern is anchored at the end, so "us-east.ovpn" becomes
                            // "us-east" and an inner ".ovpn" is kept.
                            val pattern = Pattern.compile("\\.ovpn$")
                            fileName = pattern.matcher(fileName).replaceAll("")
                        }
                        serverFileNames?.add(fileName)

                    }
                }
                isdisplay= !serverFileNames.isNullOrEmpty()
            }
            return isdisplay
        }

        /**
         * Runs on the main thread. The progress dialog is dismissed either way, and the spinner is
         * filled only on true, so an empty folder leaves it empty and hasProfile then reports that
         * nothing is selected.
         */
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            AppUtils.dismissProgress()
            if (result){
                val adapter = ArrayAdapter(this@VpnLoginActivity, android.R.layout.simple_spinner_item, serverFileNames!!)
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
                val spinner = findViewById<Spinner>(R.id.spinner)
                spinner.adapter = adapter
                findViewById<Spinner>(R.id.spinner)?.onItemSelectedListener=SpinnerSelectListener()
            }
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
