// Stand-in for Play Billing's minified plain buy intent request. Without a store the answer bundle
// carries the client's disconnected response code and no buy intent.
package a.b.a.a

import android.os.Bundle
import com.android.billingclient.api.SkuDetails
import java.util.concurrent.Callable

class j(private val client: d_2, skuDetails: SkuDetails, skuType: String) : Callable<Bundle> {
    override fun call(): Bundle {
        val answer = Bundle()
        answer.putInt("RESPONSE_CODE", client.b().a)
        return answer
    }
}
