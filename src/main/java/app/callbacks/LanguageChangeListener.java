/*
 * Handles a language choice in a radio group. The checked button id is mapped to a language code,
 * a toast names the language, the code is saved under the language preference key and the new
 * locale is applied to the activity. The id is used directly as an index into languageCodes, so
 * the buttons' ids must be 0-based positions that match that array.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import app.auth.ToastUtils;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.velbevel.devplayer.activities.AppLanguageActivity;
import com.velbevel.swordsiptv.R;

import app.auth.LocaleHelper;

public final class LanguageChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final AppLanguageActivity activity;
    public final String[] languageCodes;

    public LanguageChangeListener(AppLanguageActivity appLanguageActivity, String[] strArr) {
        this.activity = appLanguageActivity;
        this.languageCodes = strArr;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        AppLanguageActivity languageActivity = this.activity;
        String[] languageCodeArray = this.languageCodes;
        int i2 = AppLanguageActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(languageActivity, "this$0");
        Intrinsics.checkNotNullParameter(languageCodeArray, "$languageCodeArray");
        // For example, a checked id of 2 selects languageCodes[2]; an id outside the array,
        // including -1 when no button is checked, throws ArrayIndexOutOfBoundsException.
        String str = languageCodeArray[((RadioGroup) languageActivity.findCachedView(R.id.rg_language)).getCheckedRadioButtonId()];
        String languageName = LocaleHelper.getLanguageName(str);
        ToastUtils.makeText(languageActivity, languageName + " " + languageActivity.getString(R.string.language_selected), 2000, 1).show();
        // Each write is skipped if the shared editor has not been created; apply saves without
        // blocking.
        SharedPreferences.Editor editor = app.prefs.AppPreferences.editor;
        if (editor != null) {
            editor.putString("language", str);
        }
        SharedPreferences.Editor editor2 = app.prefs.AppPreferences.editor;
        if (editor2 != null) {
            editor2.apply();
        }
        // fromDashboard is set before applyLocale runs.
        languageActivity.fromDashboard = true;
        LocaleHelper.applyLocale(languageActivity);
    }
}
