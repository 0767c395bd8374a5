// Stand-in for Play Billing's BillingClientImpl (minified members). There is no store here: the
// connection state a_5 never reaches 2 (connected), so the client is never ready and every request
// answers with the disconnected result b().
package a.b.a.a

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class d_2(version: String?, context: Context, listener: h) : c_2() {
    var a_5 = 0
    val b: String = version ?: "3.0.3"
    val d = PurchasesBroadcast(context.applicationContext, listener)
    val e: Context = context.applicationContext
    lateinit var g: ServiceConnection
    var h = false
    var i = false
    var k = false
    var l = false
    var n = false
    var o = false
    var p = false
    var q = false
    private var executor: ExecutorService? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun a(): Boolean = a_5 == 2

    fun b(): g = if (a_5 == 0 || a_5 == 3) r.l else r.j

    fun <T> d(callable: Callable<T>, timeout: Long, onTimeout: Runnable?): Future<T> {
        val pool = executor ?: Executors.newCachedThreadPool().also { executor = it }
        val future = pool.submit(callable)
        handler.postDelayed({
            if (!future.isDone && !future.isCancelled) {
                future.cancel(true)
                onTimeout?.run()
            }
        }, (timeout * 0.95).toLong())
        return future
    }

    class PurchasesBroadcast(val a: Context, listener: h) {
        val b = PurchasesReceiver(this, listener)
    }

    class PurchasesReceiver(val c: PurchasesBroadcast, val a_5: h) : BroadcastReceiver() {
        var b = false

        override fun onReceive(context: Context, intent: Intent) {
            val result = g()
            result.a = a.c.b.a.e.e.a_2.d(intent.extras, "BillingBroadcastManager")
            // Purchases always go to the listener as null here, and the result carries only the
            // response code, while the library's receiver also hands on the purchases and debug
            // message it reads from the intent's extras.
            a_5.a(result, null)
        }
    }
}
