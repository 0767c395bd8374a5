// Stand-in for androidx.appcompat.app.AppCompatDelegate (AppCompat): x(toolbar) is setSupportActionBar, handed on to Activity.setActionBar.
package androidx.appcompat.app

import android.app.Activity
import androidx.appcompat.widget.Toolbar

class AppCompatDelegate(private val activity: Activity) {
    fun x(toolbar: Toolbar?) {
        activity.setActionBar(toolbar)
    }
}
