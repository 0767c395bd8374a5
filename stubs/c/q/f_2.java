// Stand-in for c.q.f_2, the minified androidx.preference.PreferenceFragmentCompat, on android.preference.PreferenceFragment:
// onCreate makes the manager U and calls t0 (onCreatePreferences); W (have prefs), X (init done) and the handler Z with
// message 1 (bind preferences) show the screen U.h in the fragment's list.
package c.q;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;

@SuppressWarnings("deprecation")
public abstract class f_2 extends PreferenceFragment {
    public static final String ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    public j U;
    public boolean W;
    public boolean X;
    public final Handler Z = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            bindPreferences();
            return true;
        }
        return false;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        U = new j(k());
        U.fragment = this;
        Bundle args = getArguments();
        t0(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    /** onCreatePreferences(savedInstanceState, rootKey) */
    public abstract void t0(Bundle savedInstanceState, String rootKey);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (W) {
            bindPreferences();
        }
        X = true;
    }

    @Override
    public void onDestroyView() {
        O();
        super.onDestroyView();
    }

    /** Called as the view goes: drops a pending bind. */
    public void O() {
        Z.removeMessages(1);
    }

    /** requireContext() */
    public Context k() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    /** getActivity() */
    public Activity h() {
        return getActivity();
    }

    private void bindPreferences() {
        if (U != null && U.h != null && getPreferenceScreen() != U.h.getScreen()) {
            setPreferenceScreen(U.h.getScreen());
        }
    }
}
