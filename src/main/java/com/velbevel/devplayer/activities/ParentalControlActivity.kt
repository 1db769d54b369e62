/*
 * Reads the PIN and the locked category ids through ParentalControl, and the category lists for
 * live, movie and series from PlaylistDatabase. The old-PIN field also unlocks the lock
 * checkboxes: it is hidden while no PIN exists and filled with the new PIN after a save. Every
 * checkbox change compares the field's text to the stored PIN at that moment, and a change made
 * without a match is reverted on the spot.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.ToastUtils
import app.callbacks.BaseActivity
import app.data.ParentalControl
import app.data.PlaylistDatabase
import com.velbevel.swordsiptv.R
import utils.ThemeUtils

/**
 * Parental control: sets or changes the PIN (the current one is asked first) and locks
 * categories. Locks change only while the current PIN is typed in.
 */
class ParentalControlActivity : BaseActivity() {
    private lateinit var parental: ParentalControl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_parental_control)
        parental = ParentalControl(this)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.parental_control)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_save_pin)?.setOnClickListener { savePin() }
        showPinState()
        showCategories()
    }

    /**
     * An empty string means no PIN has been set.
     */
    private fun pin(): String = parental.getPassword("")

    private fun showPinState() {
        // No old PIN is asked for while none is set; the field appears once a PIN is saved.
        findViewById<EditText>(R.id.et_old_pin)?.visibility = if (pin().isEmpty()) View.GONE else View.VISIBLE
    }

    private fun savePin() {
        val old = findViewById<EditText>(R.id.et_old_pin)
        val new = findViewById<EditText>(R.id.et_new_pin)
        val confirm = findViewById<EditText>(R.id.et_confirm_pin)
        val newPin = new?.text?.toString()?.trim().orEmpty()
        // The checks run in order and only the first failing one shows an error: a wrong old PIN,
        // then an empty new PIN, then a confirmation that differs.
        when {
            // The old PIN is compared untrimmed, unlike the new PIN, so a stray space fails this
            // check.
            pin().isNotEmpty() && old?.text?.toString() != pin() -> old?.error = getString(R.string.wrong_pin)
            newPin.isEmpty() -> new?.error = getString(R.string.required)
            newPin != confirm?.text?.toString()?.trim() -> confirm?.error = getString(R.string.pin_mismatch)
            else -> {
                parental.setPassword(newPin)
                // Putting the new PIN into the old-PIN field keeps the locks editable right after
                // saving, without typing the PIN again.
                old?.setText(newPin)
                new?.setText("")
                confirm?.setText("")
                showPinState()
                ToastUtils.makeText(this, getString(R.string.pin_saved), 3000, 1).show()
            }
        }
    }

    private fun showCategories() {
        val container = findViewById<LinearLayout>(R.id.ll_categories) ?: return
        container.removeAllViews()
        val locked = parental.lockedCategories()
        val db = PlaylistDatabase(this)
        for (type in listOf("live", "movie", "series")) {
            for (category in db.getCategories(type)) {
                // Categories without an id can't be locked and are left out of the list.
                val id = category.categoryId ?: continue
                val box = CheckBox(this)
                box.text = category.categoryName
                box.isChecked = id in locked
                box.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                        val typed = findViewById<EditText>(R.id.et_old_pin)?.text?.toString()
                        // While no PIN is set, locks can't change at all.
                        if (pin().isNotEmpty() && typed == pin()) {
                            parental.setCategoryLocked(id, isChecked)
                        } else {
                            // The listener is removed while the box is set back, so the revert
                            // doesn't run this check again and show a second toast.
                            button.setOnCheckedChangeListener(null)
                            button.isChecked = !isChecked
                            button.setOnCheckedChangeListener(this)
                            ToastUtils.makeText(this@ParentalControlActivity, getString(R.string.enter_current_pin), 3000, 3).show()
                        }
                    }
                })
                container.addView(box)
            }
        }
    }
}
