// Stand-in for Play Billing's minified buy intent request with extra params. Without a store the
// answer bundle carries the client's disconnected response code and no buy intent.
package a.b.a.a

import android.os.Bundle
import com.android.billingclient.api.SkuDetails
import java.util.concurrent.Callable

class d0(private val client: d_2, apiVersion: Int, skuDetails: SkuDetails, skuType: String,
         params: f_2, extraParams: Bundle) : Callable<Bundle> {
    override fun call(): Bundle {
        val answer = Bundle()
        answer.putInt("RESPONSE_CODE", client.b().a)
        return answer
    }
}
