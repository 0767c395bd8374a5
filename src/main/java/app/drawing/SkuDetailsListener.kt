/*
 * Stores the product query result list on the BillingManager only when the code is 0. Other codes
 * go through its toast handling.
 */
package app.drawing

import a.b.a.a.g
import a.b.a.a.i
import com.android.billingclient.api.SkuDetails

internal class SkuDetailsListener(private val billingManager: BillingManager) : i {
    override fun a(result: g, skuDetailsList: List<SkuDetails>?) {
        if (billingManager.handleResponseCode(result.a) == 0) {
            billingManager.skuDetailsList = skuDetailsList
        }
    }
}
