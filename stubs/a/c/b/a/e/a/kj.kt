// Stand-in for Google Mobile Ads' minified rewarded ad: b is its context, c its ad unit id, a_5 the
// ad network's rewarded-ad service. There is no ad network here, so a_5 is null and no ad loads.
package a.c.b.a.e.a

import android.content.Context

class kj(val b: Context, val c: String) {
    val a_5: Service? = null

    interface Service {
        fun C2(request: j1, callback: oj)
    }
}
