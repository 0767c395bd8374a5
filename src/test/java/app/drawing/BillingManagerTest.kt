/*
 * Drives the billing manager with made-up purchase results and response codes under Robolectric.
 * The tests check which items reach the purchase callback and which toasts or dialogs appear.
 * bought records every sku passed to the callback, and connect registers the tested item before
 * each test.
 */
package app.drawing

import a.b.a.a.g
import android.app.Activity
import com.android.billingclient.api.Purchase
import com.fenverex.jw_cadviewer.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val sku = "ad_remove_item"
    private val bought = ArrayList<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val billing = BillingManager(activity, object : BillingManager.PurchaseCallback {
        override fun onSkuPurchased(sku: String) {
            bought.add(sku)
        }
    })

    private fun result(code: Int) = g().apply { a = code }

    /**
     * Builds the purchase from a JSON string that carries only the product id, state, acknowledged
     * flag and a token.
     */
    private fun purchase(id: String, state: Int, acknowledged: Boolean) = Purchase(JSONObject()
            .put("productId", id).put("purchaseState", state).put("acknowledged", acknowledged)
            .put("purchaseToken", "token").toString())

    @Before
    fun connect() = billing.connect(sku, false)

    @Test
    fun onlyACompletedUnacknowledgedPurchaseOfTheItemIsReported() {
        // None of these four results reaches the callback: another product only raises an "Unknown
        // item" toast, and state 4, an acknowledged purchase or code 1 with no list are all passed
        // over.
        billing.a(result(0), mutableListOf(purchase("other_item", 0, false)))
        assertEquals("Unknown item", ShadowToast.getTextOfLatestToast())
        billing.a(result(0), mutableListOf(purchase(sku, 4, false)))
        billing.a(result(0), mutableListOf(purchase(sku, 0, true)))
        billing.a(result(1), null)
        assertTrue(bought.isEmpty())

        // In a mixed list the unknown product is skipped and the item is still reported exactly
        // once.
        billing.a(result(0), mutableListOf(purchase("other_item", 0, false), purchase(sku, 0, false)))
        assertEquals(listOf(sku), bought)
    }

    @Test
    fun alreadyOwnedItemIsReportedWithANotice() {
        billing.a(result(7), null)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.title_payment_already_purchased), shadowOf(dialog).title)
        assertEquals(listOf(sku), bought)
    }

    @Test
    fun responseCodesShowTheirMessages() {
        ShadowToast.reset()
        // handleResponseCode returns the code it is given; 0 and 1 show no toast, while each code
        // below shows a message.
        assertEquals(0, billing.handleResponseCode(0))
        assertEquals(1, billing.handleResponseCode(1))
        assertEquals(0, ShadowToast.shownToastCount())
        mapOf(-3 to activity.getString(R.string.payment_message_service_timeout),
                6 to activity.getString(R.string.payment_message_error),
                3 to activity.getString(R.string.payment_message_billing_unavailable),
                4 to activity.getString(R.string.payment_message_item_unabailable),
                5 to activity.getString(R.string.payment_message_error) + " code: 5").forEach { (code, message) ->
            assertEquals(code, billing.handleResponseCode(code))
            // Code 5 has no message of its own, so it gets the general error text with the code
            // appended; code 6 gets the same text without it.
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
    }
}
