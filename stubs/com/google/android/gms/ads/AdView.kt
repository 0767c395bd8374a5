// Stand-in for Google Mobile Ads' AdView. There is no ad network here: the banner is a plain empty
// view of the banner's height, and loading an ad fetches nothing.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId = ""
    var adSize: AdSize? = null

    /**
     * Unlike Google's, an unset adSize or adUnitId throws nothing here.
     */
    fun loadAd(request: AdRequest) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = adSize?.getHeightInPixels(context) ?: 0
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec))
    }
}
