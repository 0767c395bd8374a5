/*
 * Handles a dialog's confirm button by showing the rewarded ad, if the manager holds one, with a
 * callback that turns the earned reward into a duration. The callback stores the current time plus
 * that duration through AdViewManager.writeSignedTimestamp and then hides the banner. With no
 * adState, the press only writes a log line.
 */
package app.drawing

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import android.view.View
import com.google.android.gms.ads.rewarded.RewardItem
import java.util.Date

class AdRewardConfirmListener(adHolder: AdViewManager, activity: Activity): DialogInterface.OnClickListener {
    private val adHolder: AdViewManager = adHolder
    private val activity: Activity      = activity

    override fun onClick(dialog: DialogInterface?, which: Int) {
        Log.d("AdViewManage", "button ok")

        adHolder.adState?.let {
            // The units minutes, hours and days scale the amount to milliseconds, so 5 minutes
            // gives 5*60*1000 = 300000. Any other type gives one hour and ignores the amount.
            val rw: (RewardItem)-> Unit =
                    { p: RewardItem ->
                        val u: String = p.type ?: ""
                        val t: Long = when (u) {
                            "minutes" -> p.amount * 60 * 1000L
                            "hours" -> p.amount * 3600 * 1000L
                            "days" -> p.amount * 3600 * 24 * 1000L
                            else -> 1000 * 3600.toLong()
                        }
                        AdViewManager.writeSignedTimestamp(activity, "ad", "t", Date().time + t)
                        adHolder.bannerHidden = true
                        adHolder.bannerManager.adView.visibility = View.GONE
                    }

            val n: String =RewardAdHolder::class.java.simpleName
            Log.d(n, "showRewardedVideoAd")
            it.rewardedAd?.show(it.activity, RewardedListener(it, rw))
        }
    }

}
