// Stand-in for a.d.a.a.h, an outside library's per-activity release hook called from onDestroy. The stand-ins
// keep no reference to the activity, so there is nothing to release.
package a.d.a.a

import android.app.Activity

object h {
    @JvmStatic
    fun b(activity: Activity) {
    }
}
