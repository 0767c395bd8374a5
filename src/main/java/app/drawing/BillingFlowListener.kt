/*
 * Starts a purchase when a dialog button is clicked. It finds the SkuDetails matching the
 * manager's sku, fills an f_2 parameter object, and runs a fixed chain of checks on the billing
 * client cast to d_2. A failed check logs, hands an r result to the listener at bf_impl.d.b.a_5
 * and returns. Otherwise it builds a callable, waits up to 5000 ms for its Bundle, and on response
 * code 0 starts ProxyBillingActivity with the returned BUY_INTENT. The SkuDetails must already
 * have been queried before the click.
 */
package app.drawing

import a.b.a.a.d0
import a.b.a.a.d_2
import a.b.a.a.e0
import a.b.a.a.f_2
import a.b.a.a.g
import a.b.a.a.j
import a.b.a.a.r
import a.c.b.a.e.e.a_2
import android.app.Activity
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The manager supplies sku, skuDetailsList and billingClient at click time. The activity starts
 * the purchase screen and provides the PROXY_PACKAGE extra.
 */
class BillingFlowListener(val billingManager: BillingManager, val activity: Activity)
	: DialogInterface.OnClickListener {

	override fun onClick(di:DialogInterface?, i:Int){
		// skuDetails must have queried before launching purchase flow
		val skuDetails = billingManager.skuDetailsList?.firstOrNull { it.a() == billingManager.sku }
		// A null list or no matching sku ends the flow here without notifying the listener.
		if (skuDetails == null) {
			Log.d("BillingManager", "launchBillingFlow:skuDetails == null")
			return
		}
		val skuDetailsList = ArrayList<SkuDetails>()
		skuDetailsList.add(skuDetails)
		val params = f_2()
		if (skuDetailsList.isEmpty()) {
			throw IllegalArgumentException("SkuDetails must be provided.")
		}
		for (ks in skuDetailsList) {
			if (ks == null) {
				throw IllegalArgumentException("SKU cannot be null.")
			}
		}
		if (skuDetailsList.size > 1) {
			val s = skuDetailsList[0]
			val sType = s.b()
			val skuSize = skuDetailsList.size
			for (i in 0 until skuSize) {
				val skuDetails = skuDetailsList[i]
				if (sType != "play_pass_subs" && skuDetails.b() != "play_pass_subs" && sType != skuDetails.b()) {
					throw IllegalArgumentException("SKUs should have the same type.")
				}
			}
			val packageName = s.c()
			for (i in 0 until skuSize) {
				val skuDetails = skuDetailsList[i]
				if (sType != "play_pass_subs" && skuDetails.b() != "play_pass_subs" && !packageName.equals(skuDetails.c())) {
					throw IllegalArgumentException("All SKUs must have the same package name.")
				}
			}
		}
		// a is true when the first SKU's c() is non-empty. The other fields stay null, 0 or false,
		// so the Bundle keys built from them below are skipped.
		params.a = !skuDetailsList[0].c().isEmpty()
		params.b = null
		params.e = null
		params.c = null
		params.d = null
		params.f = 0
		params.g = skuDetailsList
		params.h = false

		val billingClient = billingManager.billingClient
		
		// A billingClient of any other type throws ClassCastException here, and a() returning
		// false short-circuits straight to r.l.
		val bf_impl = billingClient as d_2
		if (!bf_impl.a()) {
			val bResult = r.l
			val listener = bf_impl.d.b.a_5
			listener.a(bResult, null)
			return
		}
		var bResult: g
		val skuDetails_ls = ArrayList<SkuDetails>()
		skuDetails_ls.addAll(params.g)
		val s = skuDetails_ls[0]
		val sType = s.b()
		// Guards run in order and the first failure picks the result: subs with h false gives r.n,
		// a non-null params.c with i false gives r.o, extra params with k false gives r.g, and
		// more than one SKU with p false gives r.p.
		if (!sType.equals("subs") || bf_impl.h) {
			val current_sub = params.c
			if (current_sub != null && !bf_impl.i) {
				a_2.b("BillingClient", "Current client doesn't support subscriptions update.")
				bResult = r.o
				
				val listener = bf_impl.d.b.a_5
				listener.a(bResult, null)
				return
			}
			val _need_extra_params = params.h || params.b != null
			// Since params.a is set from a non-empty c(), such a SKU fails this check whenever k
			// is false, even with b, e, f and h unset.
			val not_support_extra_params = (_need_extra_params || params.e != null || params.f != 0 || params.a) && !bf_impl.k
			if (not_support_extra_params) {
				a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.")
				bResult = r.g
				
				val listener = bf_impl.d.b.a_5
				listener.a(bResult, null)
				return
			}
			if (skuDetails_ls.size > 1 && !bf_impl.p) {
				a_2.b("BillingClient", "Current client doesn't support multi-item purchases.")
				bResult = r.p
				
				val listener = bf_impl.d.b.a_5
				listener.a(bResult, null)
				return
			}
		} else {
			a_2.b("BillingClient", "Current client doesn't support subscriptions.")
			bResult = r.n
			
			val listener = bf_impl.d.b.a_5
			listener.a(bResult, null)
			return
		}
		// The SKUs are joined with ", " for logging only, so a single SKU yields its own text with
		// no separator.
		var skulist = ""
		for (i in skuDetails_ls.indices) {
			skulist = skulist + skuDetails_ls[i].toString()
			if (i < skuDetails_ls.size - 1) {
				skulist = "$skulist, "
			}
		}
		a_2.a("BillingClient", "Constructing buy intent for " + skulist + ", item type: " + sType)
		// k selects between the full extra-params Bundle passed to d0 and the shorter e0 or j
		// calls.
		val useProxyForPurchase = bf_impl.k
		val bResultCallable = if (useProxyForPurchase) {
			val enablePendingPurchases = bf_impl.l
			val enablePendingPrepaidPlans = bf_impl.q
			val playBillingLib = bf_impl.b
			val extraParams = Bundle()
			extraParams.putString("playBillingLibraryVersion", playBillingLib)
			if (params.f != 0) {
				extraParams.putInt("prorationMode", params.f)
			}
			if (!TextUtils.isEmpty(params.b)) {
				extraParams.putString("accountId", params.b)
			}
			if (!TextUtils.isEmpty(params.e)) {
				extraParams.putString("obfuscatedProfileId", params.e)
			}
			if (params.h) {
				extraParams.putBoolean("vr", true)
			}
			if (!TextUtils.isEmpty(params.c)) {
				extraParams.putStringArrayList("skusToReplace", ArrayList(listOf(params.c)))
			}
			if (!TextUtils.isEmpty(params.d)) {
				extraParams.putString("oldSkuPurchaseToken", params.d)
			}
			if (!TextUtils.isEmpty(null)) {
				extraParams.putString("oldSkuPurchaseId", null)
			}
			if (!TextUtils.isEmpty(null)) {
				extraParams.putString("paymentsPurchaseParams", null)
			}
			if (enablePendingPurchases && enablePendingPrepaidPlans) {
				extraParams.putBoolean("enablePendingPurchases", true)
			}
			val skuSerializedDetailsList = ArrayList<String>()
			val offerTokensList = ArrayList<String>()
			val offerIdsList = ArrayList<String>()
			val offerTypesList = ArrayList<Int>()
			var isOfferTokenSpecified = false
			var isOfferIdSpecified = false
			var isOfferTypeSpecified = false
			var i = 0
			val skuSize = skuDetails_ls.size
			// Every SKU appends one entry to each offer list even when blank, which keeps the
			// lists index-aligned with skuDetails_ls. Each flag becomes true if any SKU had a
			// non-empty token or id, or a non-zero type.
			while (i < skuSize) {
				val skuDetails = skuDetails_ls[i]
				if (!skuDetails.b.optString("skuDetailsToken").isEmpty()) {
					skuSerializedDetailsList.add(skuDetails.b.optString("skuDetailsToken"))
				}
				// Malformed JSON in skuDetails.a yields an empty token instead of ending the flow.
				val offerToken = try {
					JSONObject(skuDetails.a).optString("offer_id_token")
				} catch (e: JSONException) {
					""
				}
				val offerId = skuDetails.b.optString("offer_id")
				val offerType: Int = skuDetails.b.optInt("offer_type")
				offerTokensList.add(offerToken)
				isOfferTokenSpecified = isOfferTokenSpecified or !TextUtils.isEmpty(offerToken)
				offerIdsList.add(offerId)
				isOfferIdSpecified = isOfferIdSpecified or !TextUtils.isEmpty(offerId)
				offerTypesList.add(offerType)
				isOfferTypeSpecified = isOfferTypeSpecified or (offerType != 0)
				++i
			}
			// Only non-empty tokens are collected, so these indices need not match the SKUs.
			if (!skuSerializedDetailsList.isEmpty()) {
				extraParams.putStringArrayList("skuDetailsTokens", skuSerializedDetailsList)
			}
			// One SKU with an offer token is enough to end the flow with r.h when n is false.
			if (isOfferTokenSpecified) {
				if (!bf_impl.n) {
					bResult = r.h
					
					val listener = bf_impl.d.b.a_5
					listener.a(bResult, null)
					return
				}
				extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokensList)
			}
			if (isOfferIdSpecified) {
				extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIdsList)
			}
			if (isOfferTypeSpecified) {
				extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypesList)
			}
			val isPackageSpecified: Boolean = if (!TextUtils.isEmpty(s.c())) {
				extraParams.putString("skuPackageName", s.c())
				true
			} else {
				false
			}
			if (!TextUtils.isEmpty(null)) {
				extraParams.putString("accountName", null)
			}
			// The first SKU goes to d0 directly, so only indices 1 onward are listed here, with
			// their types at matching positions.
			if (skuDetails_ls.size > 1) {
				val additionalSkusList = ArrayList<String>(skuDetails_ls.size - 1)
				val additionalSkuTypesList = ArrayList<String>(skuDetails_ls.size - 1)
				for (i in 1 until skuDetails_ls.size) {
					additionalSkusList.add(skuDetails_ls[i].a())
					additionalSkuTypesList.add(skuDetails_ls[i].b())
				}
				extraParams.putStringArrayList("additionalSkus", additionalSkusList)
				extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypesList)
			}
			// The proxy's versionName comes from bf_impl.e.packageManager. An unknown package
			// stores "package not found" instead of throwing.
			if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
				val proxyPackage = activity.intent.getStringExtra("PROXY_PACKAGE")
				extraParams.putString("proxyPackage", proxyPackage)
				try {
					extraParams.putString("proxyPackageVersion", bf_impl.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName)
				} catch (e: PackageManager.NameNotFoundException) {
					extraParams.putString("proxyPackageVersion", "package not found")
				}
			}
			// The first matching rule wins: o with a non-empty c() gives 15, else l gives 9, else
			// h gives 7, else 6. For example, o false and l true yields 9.
			var apiVersion = 6
			if (bf_impl.o && isPackageSpecified) {
				apiVersion = 15
			} else if (bf_impl.l) {
				apiVersion = 9
			} else if (params.h) {
				apiVersion = 7
			}
			val craftedSkuType = sType
			val craftedParams = params
			d0(bf_impl, apiVersion, skuDetails_ls[0], craftedSkuType, craftedParams, extraParams)
		} else {
			val sType_ =  sType
			if (params.c != null) e0(bf_impl, params, skuDetails_ls[0]) else j(bf_impl, skuDetails_ls[0], sType_)
		}
		val future = bf_impl.d(bResultCallable, 5000L, null)
		var purchaseIntent: PendingIntent? = null
		try {
			// A null or non-Bundle result throws, and the generic catch below turns it into r.l.
			val result = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle
			val responseCode = a_2.d(result, "BillingClient")
			val debugMessage = a_2.e(result, "BillingClient")
			// A non-zero code is copied into a new g's a field, so the listener receives the code
			// from the result Bundle rather than an r constant.
			if (responseCode != 0) {
				a_2.b("BillingClient", "Unable to buy item, Error response code: " + responseCode)
				bResult = g()
				bResult.a = responseCode
				
				val listener = bf_impl.d.b.a_5
				listener.a(bResult, null)
				return
			}
			val intent = Intent(activity, ProxyBillingActivity::class.java)
			purchaseIntent = result.getParcelable("BUY_INTENT")
			intent.putExtra("BUY_INTENT", purchaseIntent)
			activity.startActivity(intent)
		} catch (e: TimeoutException) {
			a_2.b("BillingClient", "Time out while launching billing flow: ; for sku: $skulist; try to reconnect")
			bResult = r.m
			val listener = bf_impl.d.b.a_5
			listener.a(bResult, null)
			return
		} catch (e: CancellationException) {
			a_2.b("BillingClient", "Time out while launching billing flow: ; for sku: $skulist; try to reconnect")
			bResult = r.m
			val listener = bf_impl.d.b.a_5
			listener.a(bResult, null)
			return
		} catch (e: Exception) {
			a_2.b("BillingClient", "Exception while launching billing flow: ; for sku: $skulist; try to reconnect")
			bResult = r.l
			val listener = bf_impl.d.b.a_5
			listener.a(bResult, null)
			return
		}
		bResult = r.k
	}
}
