/*
 * Reacts to purchase callbacks from BillingManager. Only the "ad_remove_item" SKU has any effect:
 * the purchase is saved, then showBanner is called on the activity's AdViewManager. Every other
 * SKU is ignored.
 */
package app.drawing

import com.fenverex.jw_cadviewer.MainActivity

/**
 * Callback notified when a product is purchased.
 */
class AdRemoveListener(private val activity: MainActivity) : BillingManager.PurchaseCallback {

    /**
     * Called by BillingManager with the purchased SKU.
     */
    override fun onSkuPurchased(sku: String) {
        // Check if the purchased SKU is specifically for removing ads
        if (sku == "ad_remove_item") {
            AdViewManager.savePurchase(activity, true)
            MainActivity.getAdViewManager(activity).showBanner(activity)
        }
    }
}
