// Stand-in for Google Mobile Ads' MobileAds. There is no ad network here: the request configuration
// and the start-up have nothing to reach.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun setRequestConfiguration(configuration: RequestConfiguration) {
    }

    fun initialize(context: Context) {
    }
}
