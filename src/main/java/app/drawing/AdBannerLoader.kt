/*
 * Adds an AdMob banner to the given container and starts loading it at construction. The banner is
 * sized as an anchored adaptive banner for the current orientation, and the view is exposed so
 * callers can change its visibility.
 */
package app.drawing

import android.app.Activity
import android.util.DisplayMetrics
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdBannerLoader(activity: Activity, adContainerView: FrameLayout, bannerId: String) {
    val adView: AdView

    init {
        adView = AdView(activity)
        adView.adUnitId = bannerId
        adContainerView.addView(adView)
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val pixelDensity = outMetrics.density
        // Banner width in dp
        val adWidth = (outMetrics.widthPixels/pixelDensity).toInt()
        adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        adView.loadAd(adRequest)
    }
}
