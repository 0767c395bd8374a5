// Stand-in for androidx.preference.PreferenceScreen (AndroidX Preference): wraps the android.preference.PreferenceScreen
// that PreferenceManager inflates; L(key) finds a preference, w() detaches the screen (onDetached).
package androidx.preference;

import java.util.ArrayList;
import java.util.List;

public class PreferenceScreen {
    final android.preference.PreferenceScreen screen;
    private final List<Preference> handles = new ArrayList<>();

    public PreferenceScreen(android.preference.PreferenceScreen screen) {
        this.screen = screen;
    }

    public android.preference.PreferenceScreen getScreen() {
        return screen;
    }

    /** findPreference(key) */
    public Preference L(CharSequence key) {
        android.preference.Preference found = screen.findPreference(key);
        if (found == null) {
            return null;
        }
        Preference handle = new Preference(found);
        handles.add(handle);
        return handle;
    }

    /** onDetached() */
    public void w() {
        for (Preference handle : handles) {
            handle.detach();
        }
        handles.clear();
    }
}
