// Stand-in for c.q.j, the minified androidx.preference.PreferenceManager, on android.preference.PreferenceManager.
// Built by MainActivity (name f, mode g) its d(...) writes the defaults of a preference XML; built by c.q.f_2 it
// inflates the XML into the fragment's screen.
package c.q;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

@SuppressWarnings("deprecation")
public class j {
    /** the shared preferences, opened when needed */
    public SharedPreferences c;
    /** the shared preferences name */
    public String f;
    /** the shared preferences mode */
    public int g;
    /** the current screen */
    public PreferenceScreen h;

    PreferenceFragment fragment;

    public j(Context context) {
        f = a(context);
    }

    /** getDefaultSharedPreferencesName(context) */
    public static String a(Context context) {
        return PreferenceManager.getDefaultSharedPreferencesName(context);
    }

    /**
     * inflateFromResource(context, resId, rootPreferences). Without a fragment this only writes the XML's
     * defaults into the preferences named f (what setDefaultValues does) and gives back the root.
     */
    public PreferenceScreen d(Context context, int resId, PreferenceScreen rootPreferences) {
        if (fragment == null) {
            PreferenceManager.setDefaultValues(context, f, g, resId, true);
            return rootPreferences;
        }
        PreferenceManager manager = fragment.getPreferenceManager();
        manager.setSharedPreferencesName(f);
        manager.setSharedPreferencesMode(g);
        fragment.addPreferencesFromResource(resId);
        android.preference.PreferenceScreen inflated = fragment.getPreferenceScreen();
        if (rootPreferences != null && rootPreferences.getScreen() == inflated) {
            return rootPreferences;
        }
        return new PreferenceScreen(inflated);
    }
}
