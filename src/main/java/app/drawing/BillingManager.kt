/*
 * Connects to the Play Store billing service. Once setup succeeds, it either restores an earlier
 * in-app purchase of one SKU or queries details for a fixed product list, and it also handles
 * purchase updates. connect stores the SKU and builds a d_2 client that gets this object as its
 * callback. It then drives setup by calling its own state listener's b, either directly or after
 * binding the service, and the setup result chooses the restore or the query path. Purchase
 * updates arrive in a, which acknowledges a new purchase before reporting it. Callers learn of a
 * purchased SKU only through PurchaseCallback.onSkuPurchased.
 */
package app.drawing

import a.b.a.a.a0
import a.b.a.a.a_2
import a.b.a.a.b_2
import a.b.a.a.c_2
import a.b.a.a.d_2
import a.b.a.a.e_2
import a.b.a.a.g
import a.b.a.a.h
import a.b.a.a.k
import a.b.a.a.m
import a.b.a.a.q
import a.b.a.a.r
import a.b.a.a.t
import a.b.a.a.w
import a.b.a.a.z
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.fenverex.jw_cadviewer.R
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class BillingManager(private val context: Context,
                     private val listener: PurchaseCallback?) : h {
    /**
     * Set only by connect, so calling a before any connect throws
     * UninitializedPropertyAccessException when it reaches the acknowledgement.
     */
    lateinit var billingClient: c_2
    /**
     * Written only by SkuDetailsListener after a query whose code is 0; it stays null until then.
     */
    var skuDetailsList: List<SkuDetails>? = null
    /**
     * The SKU from the latest connect. Restore and purchase updates match purchases against it,
     * and an already-owned result reports it unchanged.
     */
    var sku: String = ""

    /**
     * During restore the callback gets an empty string when no matching non-pending purchase
     * exists, so an empty SKU must be read as not purchased.
     */
    interface PurchaseCallback {
        fun onSkuPurchased(sku: String)
    }

    /**
     * With restore true, existing purchases are checked for sku; with restore false, details for
     * the fixed product list are queried instead and sku is not used. Setup either finishes
     * inline, or connect returns after a successful bind without calling the state listener
     * itself.
     */
    fun connect(sku: String, restore: Boolean) {
        this.sku = sku

        if (context == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        // Each call builds a new client and overwrites billingClient with it.
        val client = d_2(null, context, this)
        billingClient = client

        val stateListener = object : e_2 {
            override fun b(billingResult: g) {
                // Codes 0 and 1 pass through handleResponseCode without a toast, and only 0 goes
                // on. For example, code 3 shows the billing-unavailable message and then ends here
                // with a log line.
                if (handleResponseCode(billingResult.a) == 0) {
                    Log.d("BillingManager", "onBillingSetupFinished:Ok")

                    if (restore) {
                        // Queries the in-app purchases already made
                        val purchaseClient = billingClient as d_2
                        val purchasesResult: Purchase.a_2
                        // A client that is not ready yields a result with r.l and no list, so the
                        // success check below fails.
                        if (!purchaseClient.a()) {
                            purchasesResult = Purchase.a_2(r.l, null)
                        } else if (TextUtils.isEmpty("inapp")) {
                            a.c.b.a.e.e.a_2.b("BillingClient", "Please provide a valid SKU type.")
                            purchasesResult = Purchase.a_2(r.f, null)
                        } else {
                            // The query is sent through d with a 5000 ms timeout, and the future
                            // is also waited on for 5000 ms. A timeout or cancellation gives r.m,
                            // and any other exception gives r.j, each with a null list.
                            val future = purchaseClient.d(k(purchaseClient, "inapp"), 5000L, null)
                            purchasesResult = try {
                                future.get(5000L, TimeUnit.MILLISECONDS) as Purchase.a_2
                            } catch (e: TimeoutException) {
                                Purchase.a_2(r.m, null)
                            } catch (e: CancellationException) {
                                Purchase.a_2(r.m, null)
                            } catch (e: Exception) {
                                Purchase.a_2(r.j, null)
                            }
                        }

                        val purchases = purchasesResult.a
                        // Success needs code 0 and a non-null list. An empty list still passes,
                        // and it leads to an empty SKU being reported.
                        if (purchasesResult.b.a == 0 && purchases != null) {
                            Log.d("BillingManager", "checkPurchaseHistory:ok")
                            if (listener != null) {
                                // purchaseState 4 is pending, anything else counts as purchased
                                val purchase = purchases.firstOrNull {
                                    it.a() == this@BillingManager.sku &&
                                            (if (it.c.optInt("purchaseState", 1) != 4) 1 else 2) == 1
                                }
                                val purchasedSku = purchase?.a() ?: ""
                                Log.d("BillingManager", "checkPurchaseHistory:sku= " + purchasedSku)
                                listener.onSkuPurchased(purchasedSku)
                                return
                            }
                        } else {
                            Log.d("BillingManager", "checkPurchaseHistory:not ok")
                        }
                    } else {
                        // This list is fixed and does not depend on the sku argument.
                        val queryProductList = listOf("android.test.item_unavailable",
                                "android.test.canceled",
                                "android.test.purchased",
                                "ad_remove_item")

                        // A client that is not ready shows a toast and returns before any query is
                        // built.
                        if (!billingClient.a()) {
                            Toast.makeText(context, "billing client is not ready", Toast.LENGTH_LONG).show()

                            Log.d("BillingManager", "queryProducts:billingClient is not ready")
                            return
                        }

                        val skuList = ArrayList(queryProductList)

                        val skuDetailsListener: SkuDetailsListener = SkuDetailsListener(this@BillingManager)
                        val queryClient = billingClient as d_2
                        if (!queryClient.a()) {
                            skuDetailsListener.a(r.l, null)
                        } else if (TextUtils.isEmpty("inapp")) {
                            a.c.b.a.e.e.a_2.b("BillingClient",
                                    "Please fix the input params. SKU type can't be empty.")
                            skuDetailsListener.a(r.f, null)
                        } else {
                            val skuParams = ArrayList<t>()
                            // Every id must be non-empty. An empty one throws before anything is
                            // sent, out of the setup callback.
                            for (skuId in skuList) {
                                if (TextUtils.isEmpty(skuId)) {
                                    throw IllegalArgumentException("SKU must be set.")
                                }
                                skuParams.add(t(skuId))
                            }
                            // d sends the query with a 30000 ms timeout and w(skuDetailsListener).
                            // A null return means it was not started, so the listener gets
                            // queryClient.b() and a null list right away.
                            if (queryClient.d(m(queryClient, "inapp", skuParams, skuDetailsListener), 30000L,
                                            w(skuDetailsListener)) == null) {
                                skuDetailsListener.a(queryClient.b(), null)
                            }
                        }
                    }
                } else {
                    Log.d("BillingManager", "onBillingSetupFinished:" + billingResult.a)
                }
            }

            // Runs on loss of the connection. It only logs and shows the connection-failure
            // string, and nothing here connects again.
            override fun a() {
                Log.d("BillingManager", "onBillingServiceDisconnected")
                Toast.makeText(context, context.getString(R.string.billing_connection_failure), Toast.LENGTH_SHORT).show()
            }
        }

        // An already ready client reports setup with r.k at once, without binding again.
        if (client.a()) {
            a.c.b.a.e.e.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.")
            stateListener.b(r.k)
        } else {
            // The log messages show the values of a_5: 1 means connecting and 3 means closed. Any
            // other value starts a new bind.
            val connectionState = client.a_5
            if (connectionState == 1) {
                a.c.b.a.e.e.a_2.b("BillingClient",
                        "Client is already in the process of connecting to billing service.")
                stateListener.b(r.d)
            } else if (connectionState == 3) {
                a.c.b.a.e.e.a_2.b("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.")
                stateListener.b(r.l)
            } else {
                // The client is marked connecting before the bind, so a second connect on the same
                // client takes the branch for 1.
                client.a_5 = 1
                val broadcastManager = client.d
                val receiver = broadcastManager.b
                val receiverContext = broadcastManager.a
                val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                // receiver.b keeps the PURCHASES_UPDATED receiver from being registered twice. It
                // becomes true right after registration.
                if (!receiver.b) {
                    receiverContext.registerReceiver(receiver.c.b, filter)
                    receiver.b = true
                }
                a.c.b.a.e.e.a_2.a("BillingClient", "Starting in-app billing setup.")
                // The connection object must be in client.g before bindService, which is passed
                // client.g.
                client.g = q(client, stateListener)
                // Binds to the billing service of the Play Store
                val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                intent.setPackage("com.android.vending")
                val services: List<ResolveInfo>? = client.e.packageManager.queryIntentServices(intent, 0)
                // Only the first resolved service is tried, and only if it belongs to
                // com.android.vending and has a class name.
                if (services != null && !services.isEmpty()) {
                    val serviceInfo = services[0].serviceInfo
                    if (serviceInfo != null) {
                        val packageName = serviceInfo.packageName
                        val name = serviceInfo.name
                        if ("com.android.vending" == packageName && name != null) {
                            val componentName = ComponentName(packageName, name)
                            val bindIntent = Intent(intent)
                            bindIntent.setComponent(componentName)
                            bindIntent.putExtra("playBillingLibraryVersion", client.b)
                            if (client.e.bindService(bindIntent, client.g, Context.BIND_AUTO_CREATE)) {
                                a.c.b.a.e.e.a_2.a("BillingClient", "Service was bonded successfully.")
                                return
                            }
                            a.c.b.a.e.e.a_2.b("BillingClient", "Connection to Billing service is blocked.")
                        } else {
                            a.c.b.a.e.e.a_2.b("BillingClient", "The device doesn't have valid Play Store.")
                        }
                    }
                }
                // Every path that fails to bind ends here. The state goes back to 0 so connect can
                // try again, and setup is reported with r.c, which shows a toast unless its code
                // is 0 or 1.
                client.a_5 = 0
                a.c.b.a.e.e.a_2.a("BillingClient", "Billing service unavailable on device.")
                stateListener.b(r.c)
            }
        }
    }

    /**
     * Code 0 with a list: the stored SKU is looked up, and a non-pending purchase that is not yet
     * acknowledged is acknowledged and then reported. Code 7 shows the already-purchased dialog
     * and reports the stored SKU. Code 1 and all other codes only log.
     */
    override fun a(billingResult: g, purchases: MutableList<Purchase>?) {
        if (billingResult.a == 0 && purchases != null) {
            Log.d("BillingManager", "onPurchasesUpdated:OK")
            // Only the first purchase with the stored SKU is handled. A list without that SKU
            // shows Unknown item, even if it holds other purchases.
            val first = purchases.firstOrNull { it.a() == sku }
            if (first == null) {
                Log.d("BillingManager", "Unknown item")
                Toast.makeText(context, "Unknown item", Toast.LENGTH_SHORT).show()
                return
            }
            // purchaseState 4 is pending, anything else counts as purchased
            val stat = if (first.c.optInt("purchaseState", 1) != 4) 1 else 2


            // A pending purchase is neither acknowledged nor reported here. The same holds for an
            // acknowledged purchase, and a missing acknowledged flag counts as true.
            if (stat == 1 && !first.c.optBoolean("acknowledged", true)) {
                val json = first.c
                // The token key is preferred, and purchaseToken is the fallback.
                val purchaseToken = json.optString("token", json.optString("purchaseToken"))
                        ?: throw IllegalArgumentException("Purchase token must be set")
                val param = a_2()
                param.a = purchaseToken
                (billingClient as d_2).acknowledgePurchase(param) {
                    if (billingResult.a == 0) {
                        listener?.onSkuPurchased(first.a())
                    }
                }

            }
        } else if (billingResult.a == 7) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder.setTitle(R.string.title_payment_already_purchased)
            builder.setMessage(R.string.msg_payment_already_purchased)
            builder.setPositiveButton("OK", null)
            builder.create().show()
            Log.d("BillingManager", "Item already owned")
            // The stored SKU is reported without any purchase list being read.
            listener?.onSkuPurchased(sku)
        } else if (billingResult.a == 1) {
            Log.d("BillingManager", "Item canceled")
        } else {
            Log.d("BillingManager", "purchase unknown:" + billingResult + ".responseCode")
        }
    }

    /**
     * Always returns the code unchanged, so its only effect is a long toast for codes other than 0
     * and 1. For example, 4 shows the item-unavailable string, and 5 shows the error string
     * followed by " code: 5".
     */
    fun handleResponseCode(responseCode: Int): Int {
        if (responseCode == 0 ||
                responseCode == 1) {
            return responseCode
        }

        val message = when (responseCode) {
            -3 -> {
                context.getString(R.string.payment_message_service_timeout)
            }
            6 -> {
                context.getString(R.string.payment_message_error)
            }
            3 -> {
                context.getString(R.string.payment_message_billing_unavailable)
            }
            4 -> {
                context.getString(R.string.payment_message_item_unabailable)
            }
            else -> {
                context.getString(R.string.payment_message_error) + " code: " + responseCode
            }
        }

        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        toast.show()
        return responseCode
    }

    companion object {
        /**
         * The checks run in order: client ready, non-empty token, then l. The first one that fails
         * hands r.l, r.i or r.b to the listener and sends nothing. Otherwise d runs z with a 30000
         * ms timeout and a0(listener), and a null return passes b() to the listener at once.
         */
        private fun d_2.acknowledgePurchase(params: a_2, listener: b_2) {
            when {
                !a() -> {
                    listener.a(r.l)
                }
                TextUtils.isEmpty(params.a) -> {
                    a.c.b.a.e.e.a_2.b(
                            "BillingClient",
                            "Please provide a valid purchase token."
                    )
                    listener.a(r.i)
                }
                !l -> {
                    listener.a(r.b)
                }
                else -> {
                    if (null == d(
                                    z(this, params, listener),
                                    30000L,
                                    a0(listener)
                            )
                    ) {
                        listener.a(b())
                    }
                }
            }
        }
    }
}
