// Stand-in for Play Billing's PurchasesUpdatedListener (minified).
package a.b.a.a

import com.android.billingclient.api.Purchase

interface h {
    fun a(result: g, purchases: MutableList<Purchase>?)
}
