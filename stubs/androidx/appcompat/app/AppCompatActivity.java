// Stand-in for androidx.appcompat.app.AppCompatActivity (AppCompat), handing on to android.app.Activity: the action bar
// and fragment manager are the framework's (setSupportActionBar hands on to setActionBar), findViewById keeps AppCompat's
// unannotated (platform) result, and validateRequestPermissionsRequestCode (from FragmentActivity) allows only the lower
// 16 bits.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import javax.annotation.Nonnull;
import javax.annotation.meta.When;

@SuppressWarnings("deprecation")
public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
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

    public final void validateRequestPermissionsRequestCode(int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }
}
