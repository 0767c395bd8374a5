// Stand-in for androidx.preference.PreferenceScreen (AndroidX Preference): wraps the android.preference.PreferenceScreen
// that PreferenceManager inflates; findPreference(key) gives a handle on one of its preferences.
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

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        android.preference.Preference found = screen.findPreference(key);
        if (found == null) {
            return null;
        }
        // AndroidX returns one Preference per key; here every call makes a new handle, the newest
        // getting clicks.
        Preference handle = new Preference(found);
        handles.add(handle);
        return (T) handle;
    }

    public void onDetached() {
        for (Preference handle : handles) {
            handle.detach();
        }
        handles.clear();
    }
}
