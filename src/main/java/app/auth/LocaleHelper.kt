/*
 * Maps stored language codes to display names and applies the saved language to a context's
 * resources. applyLocale reads the "language" preference, falling back to "en", and pushes it into
 * the JVM default locale and into both the given and the application Resources.
 */
package app.auth

import android.content.Context
import android.content.res.Configuration
import app.prefs.AppPreferences
import java.util.Locale

object LocaleHelper {

    @JvmStatic
    fun getLanguageName(code: String): String {
        // Matching is exact and case-sensitive, so any unlisted code, including "en", is shown as
        // "English".
        return when (code) {
            "es" -> "Spanish"
            "pt" -> "Portuguese"
            "de" -> "German"
            "it" -> "Italian"
            "fr" -> "French"
            "hi" -> "Hindi"
            "tr" -> "Turkish"
            "pl" -> "Polish"
            "ro" -> "Romanian"
            "sv" -> "Swedish"
            "el" -> "Greek"
            "ar" -> "Arabic"
            else -> "English"
        }
    }

    @JvmStatic
    fun applyLocale(context: Context) {
        val languageCode = AppPreferences.prefs?.getString("language", "en") ?: "en"
        val resources = context.resources
        val appResources = context.applicationContext.resources
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val configuration = Configuration()
        configuration.locale = locale
        // Updating both the context's resources and the application resources keeps strings loaded
        // through either one in the same language.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        appResources.updateConfiguration(configuration, resources.displayMetrics)
        val newConfig = resources.configuration
        newConfig.setLocale(locale)
        context.applicationContext.createConfigurationContext(newConfig)
        context.createConfigurationContext(newConfig)
    }
}
