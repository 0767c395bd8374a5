// Stand-in for Google Mobile Ads' minified request converter (a_5 its single instance). With no ad
// network the request is passed on as it is.
package a.c.b.a.e.a

import android.content.Context

class ls2 {
    fun a(context: Context, request: j1): j1 = request

    companion object {
        val a_5 = ls2()
    }
}
