/*
 * Binds two EPG preferences in onCreate. A switch for hideEpg is saved through a shared
 * SettingToggleListener. A spinner of hour offsets is written straight to epg_time_shift.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Spinner
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.callbacks.SettingToggleListener
import app.prefs.AppPreferences
import com.velbevel.swordsiptv.R

/** EPG settings: hide the EPG ("hideEpg") and the EPG time shift in hours ("epg_time_shift"). */
class EPGSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epg_settings)
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(ActionClickListener(this, 6))

        findViewById<CompoundButton?>(R.id.switchHideEpg)?.apply {
            // Set before the listener is attached, so restoring the state writes nothing.
            isChecked = AppPreferences.prefs?.getBoolean("hideEpg", false) ?: false
            setOnCheckedChangeListener(SettingToggleListener.hideEpgToggle)
        }

        // Offsets from -12 to 12 give 25 entries; index 12 is 0.
        val shifts = (-12..12).toList()
        findViewById<Spinner?>(R.id.spinnerTimeShift)?.apply {
            adapter = ArrayAdapter(this@EPGSettingsActivity, android.R.layout.simple_spinner_dropdown_item,
                shifts.map { if (it > 0) "+$it" else "$it" })
            // A stored value outside the range gives indexOf -1, which is coerced to 0 and so
            // selects -12.
            setSelection(shifts.indexOf(AppPreferences.prefs?.getInt("epg_time_shift", 0) ?: 0).coerceAtLeast(0))
            // Attached after setSelection. The spinner can still report the initial selection
            // once, which writes back the value shown; for an out-of-range stored value, that
            // saves -12.
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    AppPreferences.editor?.putInt("epg_time_shift", shifts[position])?.apply()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
        }
    }

    companion object {
        @JvmField
        val defaultFlag = 0
    }
}
