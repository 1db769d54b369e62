/*
 * Process start-up. It stores itself for getInstance, initialises AppPreferences, and installs a
 * shared Picasso instance. runCatching keeps a second installation from crashing start-up.
 */
package com.velbevel.devplayer.activities

import android.app.Application
import android.content.Context
import app.prefs.AppPreferences
import com.squareup.picasso.Picasso

/** The Application: opens the shared preferences and keeps the app context for static helpers. */
class AppActivity : Application() {

    override fun onCreate() {
        super.onCreate()
        // getInstance returns null until this line has run.
        instance = this
        AppPreferences.init(this)
        // Picasso's own start-up provider comes from its AAR manifest, which this build doesn't merge;
        // a later Application in the same process (the tests) finds the instance already set.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(this).build()) }
    }

    companion object {
        /**
         * Holds the Application object, which lives as long as the process.
         */
        private var instance: AppActivity? = null

        @JvmStatic
        fun getInstance(): Context? = instance
    }
}
