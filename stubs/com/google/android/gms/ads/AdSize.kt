// Stand-in for Google Mobile Ads' AdSize: width and height in dp. An anchored adaptive banner is 15%
// of the screen height in the current orientation, at least 50 dp and at most 90 dp.
package com.google.android.gms.ads

import android.content.Context
import kotlin.math.roundToInt

class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context): Int =
            (height * context.resources.displayMetrics.density).roundToInt()

    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val screenHeight = context.resources.configuration.screenHeightDp
            return AdSize(width, (screenHeight * 0.15).roundToInt().coerceIn(50, 90))
        }
    }
}
