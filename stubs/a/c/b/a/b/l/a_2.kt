// Stand-in for Google Mobile Ads' minified error log.
package a.c.b.a.b.l

import android.util.Log

object a_2 {
    fun B2(msg: String, e: Throwable) {
        Log.e("Ads", msg, e)
    }
}
