// Stand-in for Play Billing's minified connection to the store's billing service. This stand-in
// speaks no store protocol, so a bound service still leaves billing unavailable.
package a.b.a.a

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class q(private val client: d_2, private val listener: e_2) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        client.a_5 = 0
        listener.b(r.c)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        client.a_5 = 0
        listener.a()
    }
}
