// Stand-in for Play Billing's minified buy intent request for a subscription update. Without a
// store the answer bundle carries the client's disconnected response code and no buy intent.
package a.b.a.a

import android.os.Bundle
import com.android.billingclient.api.SkuDetails
import java.util.concurrent.Callable

class e0(private val client: d_2, params: f_2, skuDetails: SkuDetails) : Callable<Bundle> {
    override fun call(): Bundle {
        val answer = Bundle()
        answer.putInt("RESPONSE_CODE", client.b().a)
        return answer
    }
}
