// Stand-in for Play Billing's Purchase (minified members): a purchase's JSON, its SKU, and a purchases
// query result (a_2).
package com.android.billingclient.api

import a.b.a.a.g
import org.json.JSONObject

class Purchase(json: String) {
    val c = JSONObject(json)

    fun a(): String = c.optString("productId")

    class a_2(val b: g, val a: List<Purchase>?)
}
