// Stand-in for c.i.b.c_2, the minified ContextCompat: g(context, permission) is checkSelfPermission.
package c.i.b

import android.content.Context
import android.os.Process

object c_2 {
    @JvmStatic
    fun g(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
