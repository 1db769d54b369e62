package com.velbevel.devplayer.activities

import android.app.Application
import android.content.Context
import app.prefs.AppPreferences

/** The Application: opens the shared preferences and keeps the app context for static helpers. */
class AppActivity : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppPreferences.init(this)
    }

    companion object {
        private var instance: AppActivity? = null

        @JvmStatic
        fun getInstance(): Context? = instance
    }
}
