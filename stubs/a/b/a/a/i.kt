// Stand-in for Play Billing's SkuDetailsResponseListener (minified).
package a.b.a.a

import com.android.billingclient.api.SkuDetails

interface i {
    fun a(result: g, skuDetailsList: List<SkuDetails>?)
}
