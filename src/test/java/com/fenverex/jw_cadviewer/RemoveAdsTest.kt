/*
 * Checks the ad banner and the remove-ads flow of MainActivity when billing reports itself
 * unavailable. start builds the activity, then drains the main looper so that messages posted
 * during start, such as billing answers, have run before any check. One test hands a purchase
 * straight to a BillingManager; another saves a purchase through AdViewManager before the activity
 * starts. Both read the result through the banner and the preferences named ad, where the purchase
 * is kept under purchased_date.
 */
package com.fenverex.jw_cadviewer

import a.b.a.a.g
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import app.drawing.AdRemoveListener
import app.drawing.AdViewManager
import app.drawing.BillingManager
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own controller. It is
     * only set up in start, which lets savePurchase use the activity first.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun start(): MainActivity = controller.setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The banner view lives in the activity's AdViewManager, reached through MainActivity's static
     * getter.
     */
    private fun banner(activity: MainActivity) = MainActivity.getAdViewManager(activity).bannerManager.adView

    @Test
    fun startShowsBannerAndReportsThatBillingIsUnavailable() {
        val activity = start()
        assertEquals(View.VISIBLE, banner(activity).visibility)
        // The expected toast text is taken from the string resource, so the check follows the
        // resource.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.payment_message_billing_unavailable)))
    }

    @Test
    fun removeAdsDialogHasNoMovieAndPurchaseWithoutProductsChangesNothing() {
        val activity = start()
        activity.findViewById<View>(R.id.fabRemoveAd)!!.performClick()
        // Runs messages posted by the click before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)

        // Forgets activities started earlier, so only one started by the neutral button would be
        // seen.
        shadowOf(activity).clearNextStartedActivities()
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Nothing was stored and the banner stays, so the neutral button changed nothing.
        assertFalse(activity.getSharedPreferences("ad", Context.MODE_PRIVATE).contains("purchased_date"))
        assertEquals(View.VISIBLE, banner(activity).visibility)
    }

    @Test
    fun reportedPurchaseHidesBannerUntilItsSignedDateIsTampered() {
        val activity = start()
        // A separate BillingManager, wired to a listener built on this activity, so whatever it
        // handles reaches this activity's banner.
        val billing = BillingManager(activity, AdRemoveListener(activity))
        billing.connect("ad_remove_item", false)
        val ok = g().apply { a = 0 }
        // An unacknowledged purchase in state 0 whose productId matches the item given to connect.
        val json = """{"productId":"ad_remove_item","purchaseState":0,"acknowledged":false,"purchaseToken":"t1"}"""
        billing.a(ok, mutableListOf(Purchase(json)))
        val prefs = activity.getSharedPreferences("ad", Context.MODE_PRIVATE)
        // Both the stored state and the live banner are checked, so the purchase must be saved as
        // well as applied.
        assertTrue(AdViewManager.readPurchaseState(activity, "ad", "purchased_date").second)
        assertEquals(View.GONE, banner(activity).visibility)

        // Changes only the stored purchased_date, by 1, and leaves the rest of the saved purchase
        // as it was.
        prefs.edit().putLong("purchased_date", prefs.getLong("purchased_date", 0L) + 1).commit()
        // Pause and resume make the activity check the stored purchase again; the altered value no
        // longer passes, so the banner is back.
        controller.pause().resume()
        assertEquals(View.VISIBLE, banner(activity).visibility)
    }

    @Test
    fun savedPurchaseKeepsBannerHiddenAtStart() {
        // The purchase is saved through the activity object before setup, so it is already in the
        // preferences when the activity starts.
        AdViewManager.savePurchase(controller.get(), true)
        val activity = start()
        assertTrue(MainActivity.getAdViewManager(activity).isAdFree)
        assertEquals(View.GONE, banner(activity).visibility)
    }
}
