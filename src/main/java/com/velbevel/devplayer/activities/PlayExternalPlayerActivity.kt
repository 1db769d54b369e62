/*
 * Has no layout of its own. It builds a video view intent limited to the given package, starts it
 * only if that package can handle it, and finishes in every case, including when the url or the
 * package is missing.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.auth.ToastUtils
import com.velbevel.swordsiptv.R

/** Opens "url" in the added external player "package_name" ("app_name"), or tells it is not installed; then closes. */
class PlayExternalPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        val pkg = intent.getStringExtra("package_name")
        if (!url.isNullOrEmpty() && !pkg.isNullOrEmpty()) {
            val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").setPackage(pkg)
            if (view.resolveActivity(packageManager) != null) {
                startActivity(view)
            } else {
                val name = intent.getStringExtra("app_name") ?: pkg
                ToastUtils.makeText(this, getString(R.string.app_not_installed, name), 3000, 3).show()
            }
        }
        finish()
    }
}
