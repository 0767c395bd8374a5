// Stand-in for Play Billing's SkuDetails (minified members): a product's JSON (a, b), SKU a(), type b()
// and package name c().
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val a: String) {
    val b = JSONObject(a)

    fun a(): String = b.optString("productId")

    fun b(): String = b.optString("type")

    fun c(): String = b.optString("packageName")
}
