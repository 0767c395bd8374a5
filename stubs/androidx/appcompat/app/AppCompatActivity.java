// Stand-in for androidx.appcompat.app.AppCompatActivity (AppCompat), handing on to android.app.Activity: the action bar
// and fragment manager are the framework's, and findViewById keeps AppCompat's unannotated (platform) result.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import javax.annotation.Nonnull;
import javax.annotation.meta.When;

@SuppressWarnings("deprecation")
public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    @SuppressWarnings("TypeParameterUnusedInFormals")
    @Override
    @Nonnull(when = When.UNKNOWN)
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }
}
