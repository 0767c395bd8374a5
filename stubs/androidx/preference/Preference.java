// Stand-in for androidx.preference.Preference (AndroidX Preference): a handle on one android.preference.Preference
// of the shown screen, whose click listener field f (Preference.d_2, OnPreferenceClickListener) receives its clicks.
package androidx.preference;

public class Preference {
    public interface d_2 {
        /** onPreferenceClick */
        boolean a(Preference preference);
    }

    public d_2 f;

    final android.preference.Preference preference;

    Preference(android.preference.Preference preference) {
        this.preference = preference;
        preference.setOnPreferenceClickListener(clicked -> f != null && f.a(this));
    }

    void detach() {
        preference.setOnPreferenceClickListener(null);
    }
}
