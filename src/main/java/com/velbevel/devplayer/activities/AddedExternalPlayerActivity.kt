/*
 * Reads the saved external players once in onCreate and lists their app names in a plain ListView.
 * Nothing refreshes the list while the screen stays open. Back goes through ActionClickListener
 * case 0.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import com.velbevel.swordsiptv.R
import storage.ExternalPlayerDatabase

/** Lists the external players the user added. */
class AddedExternalPlayerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_added_external_player)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(ActionClickListener(this, 0))
        val names = ExternalPlayerDatabase(this).players().map { it.appName }
        findViewById<ListView>(R.id.lv_players).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        // The empty-state view appears only when the database returns no players.
        findViewById<View>(R.id.includeNoDataLayout).visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
    }
}
