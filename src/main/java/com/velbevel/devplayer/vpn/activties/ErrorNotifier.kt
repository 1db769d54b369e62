/*
 * Shows the missing-profile error through the current AppActivity instance.
 */
package com.velbevel.devplayer.vpn.activties

import app.auth.ToastUtils
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.swordsiptv.R

/** Tells the user that a VPN screen was opened without a profile. */
object ErrorNotifier {
    fun showError() {
        // Without an instance there is no context for the toast, so the call does nothing.
        val context = AppActivity.getInstance() ?: return
        ToastUtils.makeText(context, context.getString(R.string.vpn_no_profile), 3000, 3).show()
    }
}
