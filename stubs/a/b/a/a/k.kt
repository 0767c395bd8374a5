// Stand-in for Play Billing's minified query of owned purchases of one type. Without a store it
// answers with the client's disconnected result and no purchases.
package a.b.a.a

import com.android.billingclient.api.Purchase
import java.util.concurrent.Callable

class k(private val client: d_2, skuType: String) : Callable<Purchase.a_2> {
    override fun call(): Purchase.a_2 = Purchase.a_2(client.b(), null)
}
