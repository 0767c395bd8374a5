// Stand-in for Google Mobile Ads' minified RewardedAdLoadCallback: a is a failed load, b a loaded ad.
package a.c.b.a.a.d0

import a.c.b.a.a.l

abstract class c_2 {
    open fun a(error: l) {
    }

    open fun b(ad: Any) {
    }
}
