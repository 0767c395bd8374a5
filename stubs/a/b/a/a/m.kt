// Stand-in for Play Billing's minified product details query. Without a store no details arrive: the
// listener gets the client's disconnected result on the main thread.
package a.b.a.a

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable

class m(private val client: d_2, skuType: String, skus: ArrayList<t>,
        private val listener: i) : Callable<Unit> {
    override fun call() {
        val result = client.b()
        Handler(Looper.getMainLooper()).post { listener.a(result, null) }
    }
}
