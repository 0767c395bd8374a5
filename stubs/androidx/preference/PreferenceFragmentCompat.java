// Stand-in for androidx.preference.PreferenceFragmentCompat (AndroidX Preference), on android.preference.PreferenceFragment:
// onCreate makes the manager mPreferenceManager and calls onCreatePreferences; mHavePrefs, mInitDone and the handler
// mHandler with message 1 (bind preferences) show the screen mPreferenceManager.mPreferenceScreen in the fragment's list.
package androidx.preference;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;

@SuppressWarnings("deprecation")
public abstract class PreferenceFragmentCompat extends PreferenceFragment {
    public static final String ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    public PreferenceManager mPreferenceManager;
    public boolean mHavePrefs;
    public boolean mInitDone;
    public final Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            bindPreferences();
            return true;
        }
        return false;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(requireContext());
        mPreferenceManager.fragment = this;
        Bundle args = getArguments();
        onCreatePreferences(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHavePrefs) {
            bindPreferences();
        }
        mInitDone = true;
    }

    /** Drops a pending bind as the view goes. */
    @Override
    public void onDestroyView() {
        // AndroidX also unbinds here, calling the screen's onDetached; this stub doesn't, so
        // findPreference handles keep their click listeners.
        mHandler.removeMessages(1);
        super.onDestroyView();
    }

    public Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    private void bindPreferences() {
        // AndroidX instead sets a RecyclerView adapter and calls the screen's onAttached; here the
        // framework list shows it.
        if (mPreferenceManager != null && mPreferenceManager.mPreferenceScreen != null
                && getPreferenceScreen() != mPreferenceManager.mPreferenceScreen.getScreen()) {
            setPreferenceScreen(mPreferenceManager.mPreferenceScreen.getScreen());
        }
    }
}
