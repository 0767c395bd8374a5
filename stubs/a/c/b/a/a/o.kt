// Stand-in for Google Mobile Ads' minified OnUserEarnedRewardListener.
package a.c.b.a.a

import a.c.b.a.a.d0.a_2

interface o {
    fun a(reward: a_2)
}
