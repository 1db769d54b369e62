/*
 * Saves a settings switch's checked state as a boolean in AppPreferences, with index choosing the
 * key: 0 movieType, 1 hideAllMovieCat, 2 isHideMovieName, 3 hideUnCategoryLiveEnable, 4
 * hideRecentWatchMovie, 5 hideEpg, and any other value autoDataUpdateEnable. The static instances
 * cover indexes 0 to 6 and can be attached as they are. Each change is put and then applied
 * through the shared AppPreferences.editor.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.cache.MovieCategoryCache;
import app.prefs.AppPreferences;
import com.velbevel.devplayer.activities.CustomizationSettingActivity;
import com.velbevel.devplayer.activities.EPGSettingsActivity;
import com.velbevel.devplayer.activities.GeneralSettingActivity;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The movieType key written by index 0 is what DashboardClickListener reads to pick
     * CategoryActivity over StreamFragmentActivity for movies.
     */
    public static final SettingToggleListener movieTypeToggle = new SettingToggleListener(0);
    public static final SettingToggleListener hideAllMovieCatToggle = new SettingToggleListener(1);
    public static final SettingToggleListener hideMovieNameToggle = new SettingToggleListener(2);
    public static final SettingToggleListener hideUnCategoryLiveToggle = new SettingToggleListener(3);
    public static final SettingToggleListener hideRecentWatchMovieToggle = new SettingToggleListener(4);
    public static final SettingToggleListener hideEpgToggle = new SettingToggleListener(5);
    public static final SettingToggleListener autoDataUpdateToggle = new SettingToggleListener(6);
    /**
     * Fixed per instance; an index above 5, or a negative one, falls to the default branch and
     * writes autoDataUpdateEnable.
     */
    public final int index;

    /**
     * Public, so callers can build more instances; any index from 6 up behaves like
     * autoDataUpdateToggle.
     */
    public SettingToggleListener(int index) {
        this.index = index;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Each branch stores the new checked value z; the button argument itself is never read.
        switch (this.index) {
            case 0:
                int i2 = CustomizationSettingActivity.defaultFlag;
                // A null shared editor skips the write. Otherwise apply updates the in-memory
                // preferences at once and writes to disk in the background.
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("movieType", z);
                }
                SharedPreferences.Editor editor2 = AppPreferences.editor;
                if (editor2 != null) {
                    editor2.apply();
                    return;
                }
                return;
            case 1:
                int i3 = CustomizationSettingActivity.defaultFlag;
                SharedPreferences.Editor editor3 = AppPreferences.editor;
                if (editor3 != null) {
                    editor3.putBoolean("hideAllMovieCat", z);
                }
                SharedPreferences.Editor editor4 = AppPreferences.editor;
                if (editor4 != null) {
                    editor4.apply();
                }
                // Index 1 also sets MovieCategoryCache.cachedCategories to null, even when the
                // editor was null and nothing was saved.
                MovieCategoryCache.cachedCategories = null;
                return;
            case 2:
                int i4 = CustomizationSettingActivity.defaultFlag;
                SharedPreferences.Editor editor5 = AppPreferences.editor;
                if (editor5 != null) {
                    editor5.putBoolean("isHideMovieName", z);
                }
                SharedPreferences.Editor editor6 = AppPreferences.editor;
                if (editor6 != null) {
                    editor6.apply();
                    return;
                }
                return;
            case 3:
                int i5 = CustomizationSettingActivity.defaultFlag;
                SharedPreferences.Editor editor7 = AppPreferences.editor;
                if (editor7 != null) {
                    editor7.putBoolean("hideUnCategoryLiveEnable", z);
                }
                SharedPreferences.Editor editor8 = AppPreferences.editor;
                if (editor8 != null) {
                    editor8.apply();
                    return;
                }
                return;
            case 4:
                int i6 = CustomizationSettingActivity.defaultFlag;
                SharedPreferences.Editor editor9 = AppPreferences.editor;
                if (editor9 != null) {
                    editor9.putBoolean("hideRecentWatchMovie", z);
                }
                SharedPreferences.Editor editor10 = AppPreferences.editor;
                if (editor10 != null) {
                    editor10.apply();
                    return;
                }
                return;
            case 5:
                int i7 = EPGSettingsActivity.defaultFlag;
                SharedPreferences.Editor editor11 = AppPreferences.editor;
                if (editor11 != null) {
                    editor11.putBoolean("hideEpg", z);
                }
                SharedPreferences.Editor editor12 = AppPreferences.editor;
                if (editor12 != null) {
                    editor12.apply();
                    return;
                }
                return;
            // Reached by index 6 and by any other index the cases above don't match.
            default:
                int i8 = GeneralSettingActivity.defaultFlag;
                SharedPreferences.Editor editor13 = AppPreferences.editor;
                if (editor13 != null) {
                    editor13.putBoolean("autoDataUpdateEnable", z);
                }
                SharedPreferences.Editor editor14 = AppPreferences.editor;
                if (editor14 != null) {
                    editor14.apply();
                    return;
                }
                return;
        }
    }
}
