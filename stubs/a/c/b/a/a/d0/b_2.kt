// Stand-in for Google Mobile Ads' minified RewardedAd. There is no ad network, so none is ever loaded.
package a.c.b.a.a.d0

import a.c.b.a.a.o
import android.app.Activity

abstract class b_2 {
    abstract fun show(activity: Activity, listener: o)
}
