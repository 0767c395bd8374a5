/*
 * Checks under Robolectric that the banner stays hidden while a stored, signed end time lies
 * ahead, and that an earned reward sets such a time. bannerShown asks the manager to show the
 * banner and reports whether its view became visible.
 */
package app.drawing

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AdViewManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = AdViewManager(activity, FrameLayout(activity), "banner", "reward")
    private val hour = 3600 * 1000L

    private fun bannerShown(): Boolean {
        manager.showBanner(activity)
        return manager.bannerManager.adView.visibility == View.VISIBLE
    }

    @Test
    fun signedRewardPeriodHidesBannerUntilItEndsOrIsTampered() {
        assertTrue(bannerShown())
        AdViewManager.writeSignedTimestamp(activity, "ad", "t", Date().time + hour)
        assertFalse(bannerShown())
        assertTrue(manager.isBannerHidden)

        // Overwriting the stored value with a plain putLong instead of writeSignedTimestamp makes
        // the banner show again, even though that time is in the future.
        activity.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putLong("t", Date().time + 2 * hour).commit()
        assertTrue(bannerShown())
        AdViewManager.writeSignedTimestamp(activity, "ad", "t", Date().time - 1)
        assertTrue(bannerShown())
    }

    @Test
    fun earnedRewardHidesBannerForItsAmountAndType() {
        val holder = RewardAdHolder(activity, "reward")
        manager.adState = holder
        val confirm = AdRewardConfirmListener(manager, activity)
        // With rewardedAd not yet set on the holder, confirming changes nothing and the banner
        // still shows.
        confirm.onClick(null, 0)
        assertTrue(bannerShown())

        holder.rewardedAd = object : a.c.b.a.a.d0.b_2() {
            override fun show(activity: Activity, listener: a.c.b.a.a.o) = listener.a(object : a.c.b.a.a.d0.a_2 {
                override val type = "minutes"
                override val amount = 30
            })
        }
        val before = Date().time
        confirm.onClick(null, 0)
        assertEquals(View.GONE, manager.bannerManager.adView.visibility)
        val end = AdViewManager.readPurchaseState(activity, "ad", "t")
        assertTrue(end.second)
        // The stub reports 30 minutes, so the stored end must be 1,800,000 ms after before, with 5
        // seconds allowed for the test's own run time.
        assertTrue(end.first - before in 30 * 60 * 1000L..30 * 60 * 1000L + 5000L)
        assertFalse(bannerShown())
    }
}
