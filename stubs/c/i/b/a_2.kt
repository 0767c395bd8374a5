// Stand-in for c.i.b.a_2, the minified ActivityCompat runnable that answers a permission request below API 23:
// it reports the package's granted state to the activity's onRequestPermissionsResult.
package c.i.b

import android.app.Activity
import android.content.pm.PackageManager

class a_2(private val permissions: Array<String>, private val activity: Activity, private val requestCode: Int) : Runnable {
    override fun run() {
        val pm = activity.packageManager
        val name = activity.packageName
        val grantResults = IntArray(permissions.size) { pm.checkPermission(permissions[it], name) }
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
