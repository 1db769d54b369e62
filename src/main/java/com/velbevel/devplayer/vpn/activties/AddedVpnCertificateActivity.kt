/*
 * Shows the VPN profiles saved in the vpntable SQLite table, or an add-certificate panel when
 * there are none. Every onResume, and every request 300 that returns RESULT_OK, starts a
 * LoadCertificatesTask. The task hides the list and shows a progress bar on the UI thread, then
 * reads the rows in the background into vpnModels. Back on the UI thread, it shows a RecyclerView
 * backed by a new VpnListAdapter, or the empty panel through setListVisible. Both add controls
 * start ActionClickListener action 17.
 */
package com.velbevel.devplayer.vpn.activties

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.auth.PermissionUtils
import app.callbacks.ActionClickListener

import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.swordsiptv.R

import adapters.VpnListAdapter
import database.DatabaseHelper
import ui.VerticalLayoutAnimation

import java.util.ArrayList

class AddedVpnCertificateActivity : AppCompatActivity() {

    /**
     * Replaced on each load and handed to the adapter; onPostExecute relies on it being non-null
     * once doInBackground has returned.
     */
    private var vpnModels: ArrayList<VpnModel>? = null
    private var adapter: VpnListAdapter? = null

    private fun loadCertificates() {
        // The thread pool executor lets loads overlap, for example one from onActivityResult and
        // the one from the onResume that follows. Each task builds its own list and assigns
        // vpnModels only at its end.
        LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * The inner task holds a reference to the activity until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class LoadCertificatesTask : AsyncTask<Void, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // onPreExecute runs on the UI thread before the query, so the old list is hidden while
            // rows load.
            findViewById<View>(R.id.recyclerView)?.visibility = View.GONE
            findViewById<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        }

        /**
         * Each row of vpntable becomes one VpnModel. An exception stops the read but keeps the
         * rows already collected, and the cursor and the database are closed either way. Returns
         * true only when at least one row was read.
         */
        override fun doInBackground(vararg params: Void?): Boolean {
            this@AddedVpnCertificateActivity.vpnModels = ArrayList()
            val db = DatabaseHelper(this@AddedVpnCertificateActivity)
            val list = ArrayList<VpnModel>()
            var cursor: Cursor? = null
            try {
                val database: SQLiteDatabase? = db.readableDatabase
                db.database = database
                cursor = database?.rawQuery("SELECT  * FROM " + "vpntable", null)
                if (cursor?.moveToFirst() == true) {
                    do {
                        val vpnModel = VpnModel()
                        // getColumnIndex returns -1 for a missing column, and reading index -1
                        // throws. The catch below then ends the loop with the rows gathered so
                        // far.
                        val indexId = cursor.getColumnIndex("id")
                        vpnModel.id = cursor.getInt(indexId)

                        val indexFIleName = cursor.getColumnIndex("filename")
                        val strFilename = cursor.getString(indexFIleName)
                        vpnModel.fileName = strFilename

                        val indexPathent = cursor.getColumnIndex("filepath")
                        val strFilepath = cursor.getString(indexPathent)
                        vpnModel.filePath = strFilepath

                        val indexUsername = cursor.getColumnIndex("username")
                        val strUsername = cursor.getString(indexUsername)
                        vpnModel.username = strUsername

                        val indexName = cursor.getColumnIndex("name")
                        // The password field is filled from the column named name.
                        val strPassword = cursor.getString(indexName)
                        vpnModel.password = strPassword

                        val indexprofilename = cursor.getColumnIndex("profilename")
                        // A SQL NULL profile name or certificate type becomes an empty string;
                        // username and password may stay null.
                        val strProfileName = cursor.getString(indexprofilename) ?: ""
                        vpnModel.profileName = strProfileName

                        val indexCertiType = cursor.getColumnIndex("certificate_type")
                        val certificate_type = cursor.getString(indexCertiType) ?: ""
                        vpnModel.certificateType = certificate_type

                        list.add(vpnModel)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
                db.close()
            }
            // This runs even after a caught exception, so a partial list is still shown. With zero
            // rows the result is false and the empty panel appears.
            vpnModels = list
            return list.isNotEmpty()
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)

            // The progress bar is hidden whatever the result.
            findViewById<View>(R.id.include_progress_bar)?.visibility = View.GONE

            if (result) {
                setListVisible(this@AddedVpnCertificateActivity, true)
                findViewById<RecyclerView>(R.id.recyclerView)?.let {
                    VerticalLayoutAnimation.setupRecyclerView(1, false, it)
                }
                // A new adapter is built for each load. The !! holds because doInBackground
                // assigns vpnModels before it returns.
                adapter = VpnListAdapter(this@AddedVpnCertificateActivity, vpnModels!!)
                findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
            } else {
                setListVisible(this@AddedVpnCertificateActivity, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // ImportVpnActivity forwards VpnLoginActivity's result here under request 300. This reload
        // is followed by the one in onResume.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            loadCertificates()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_added_vpn_certificate)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.vpn_profile)
        // back
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { onBackPressed() }
        // ll_add and ll_add_Certificate both start the same action 17, so the header button and
        // the empty panel behave alike.
        findViewById<LinearLayout>(R.id.ll_add)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvAdd)?.setText(getString(R.string.add_certificate))
        // add
        findViewById<LinearLayout>(R.id.ll_add)?.setOnClickListener(ActionClickListener(this, 17))

        findViewById<LinearLayout>(R.id.ll_add_Certificate)?.setOnClickListener(ActionClickListener(this, 17))
    }

    /**
     * Reloading on every resume also picks up profiles saved from elsewhere (e.g. save and connect).
     */
    override fun onResume() {
        super.onResume()
        loadCertificates()
    }

    companion object {
        /**
         * Exactly one of the empty panel and the list is left visible. The activity is passed in
         * because the function sits in the companion object.
         */
        private fun setListVisible(context: AddedVpnCertificateActivity, visible: Boolean) {
            if (visible) {
                context.findViewById<LinearLayout>(R.id.ll_add_Certificate)?.visibility =
                    View.GONE
                context.findViewById<ViewGroup>(R.id.recyclerView)?.visibility = View.VISIBLE
            } else {
                context.findViewById<LinearLayout>(R.id.ll_add_Certificate)?.visibility =
                    View.VISIBLE
                context.findViewById<ViewGroup>(R.id.recyclerView)?.visibility = View.GONE
            }
        }
    }
}
