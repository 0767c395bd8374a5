// Stand-in for Play Billing's minified purchase acknowledgement. Without a store the listener gets
// the client's disconnected result on the main thread.
package a.b.a.a

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable

class z(private val client: d_2, params: a_2, private val listener: b_2) : Callable<Unit> {
    override fun call() {
        val result = client.b()
        Handler(Looper.getMainLooper()).post { listener.a(result) }
    }
}
