// Stand-in for androidx.preference.PreferenceManager (AndroidX Preference): its static calls hand on to
// android.preference.PreferenceManager, whose default preferences are the same file (package name + "_preferences",
// private mode) and whose setDefaultValues keeps the same "_has_set_default_values" flag. Built by
// PreferenceFragmentCompat, inflateFromResource inflates the XML into the fragment's screen.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

@SuppressWarnings("deprecation")
public class PreferenceManager {
    /** the current screen */
    public PreferenceScreen mPreferenceScreen;

    private final String mSharedPreferencesName;

    PreferenceFragment fragment;

    public PreferenceManager(Context context) {
        mSharedPreferencesName = android.preference.PreferenceManager.getDefaultSharedPreferencesName(context);
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setDefaultValues(Context context, int resId, boolean readAgain) {
        android.preference.PreferenceManager.setDefaultValues(context, resId, readAgain);
    }

    public PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen rootPreferences) {
        // AndroidX's inflateFromResource needs no fragment; here it does, so a manager not built
        // by PreferenceFragmentCompat.onCreate has a null fragment and throws.
        android.preference.PreferenceManager manager = fragment.getPreferenceManager();
        manager.setSharedPreferencesName(mSharedPreferencesName);
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        fragment.addPreferencesFromResource(resId);
        android.preference.PreferenceScreen inflated = fragment.getPreferenceScreen();
        if (rootPreferences != null && rootPreferences.getScreen() == inflated) {
            return rootPreferences;
        }
        return new PreferenceScreen(inflated);
    }
}
