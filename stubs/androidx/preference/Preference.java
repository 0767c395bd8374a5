// Stand-in for androidx.preference.Preference (AndroidX Preference): a handle on one android.preference.Preference
// of the shown screen, whose OnPreferenceClickListener receives its clicks.
package androidx.preference;

/**
 * Unlike AndroidX's Preference, only the click listener is carried: no title, summary or enabled
 * state.
 */
public class Preference {
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    private OnPreferenceClickListener onPreferenceClickListener;

    final android.preference.Preference preference;

    Preference(android.preference.Preference preference) {
        this.preference = preference;
        preference.setOnPreferenceClickListener(
                clicked -> onPreferenceClickListener != null && onPreferenceClickListener.onPreferenceClick(this));
    }

    public OnPreferenceClickListener getOnPreferenceClickListener() {
        return onPreferenceClickListener;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        this.onPreferenceClickListener = onPreferenceClickListener;
    }

    void detach() {
        preference.setOnPreferenceClickListener(null);
    }
}
