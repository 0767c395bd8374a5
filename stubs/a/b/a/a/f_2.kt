// Stand-in for Play Billing's BillingFlowParams (minified fields).
package a.b.a.a

import com.android.billingclient.api.SkuDetails

class f_2 {
    var a = false
    var b: String? = null
    var c: String? = null
    var d: String? = null
    var e: String? = null
    var f = 0
    var g = ArrayList<SkuDetails>()
    var h = false
}
