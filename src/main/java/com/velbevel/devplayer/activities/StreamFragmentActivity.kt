/*
 * Hosts a StreamListFragment and passes the launching intent's "type" extra to it as the
 * fragment's "type" argument. On a configuration change it reapplies the orientation and, on
 * devices that are not TVs, hides the keyboard and recreates the activity.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.callbacks.BaseActivity
import com.velbevel.swordsiptv.R
import fragments.StreamListFragment
import app.auth.SessionUtils
import utils.ThemeUtils

class StreamFragmentActivity : BaseActivity() {


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SessionUtils.applyOrientation(newConfig.orientation, this@StreamFragmentActivity)
        if (!SessionUtils.isTvDevice(this@StreamFragmentActivity)) {
            val etName = findViewById<EditText?>(R.id.et_name)
            SessionUtils.hideKeyboard(this@StreamFragmentActivity, etName)
            // recreate runs onCreate again, which commits a fresh fragment with the same type.
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this@StreamFragmentActivity)
        setContentView(R.layout.activity_stream_fragment)

        // A missing extra gives null, which is put into the arguments unchanged.
        val type = intent.getStringExtra("type")
        val fragment: Fragment = StreamListFragment()

        val args = Bundle()
        args.putString("type", type)
        fragment.arguments = args

        val fragmentManager: FragmentManager = supportFragmentManager
        // replace swaps out whatever the container already holds, so a recreated activity does not
        // stack a second list fragment.
        fragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }
}
