// Stand-in for androidx.preference.PreferenceManager (AndroidX Preference): its static calls hand on to
// android.preference.PreferenceManager, whose default preferences are the same file (package name + "_preferences",
// private mode) and whose setDefaultValues keeps the same "_has_set_default_values" flag.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("deprecation")
public class PreferenceManager {
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setDefaultValues(Context context, int resId, boolean readAgain) {
        android.preference.PreferenceManager.setDefaultValues(context, resId, readAgain);
    }
}
