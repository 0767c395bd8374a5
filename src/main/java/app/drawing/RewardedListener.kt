/*
 * Logs under the holder's class name and passes the received object unchanged to the handler it
 * was given.
 */
package app.drawing

import android.util.Log

class RewardedListener (holder : RewardAdHolder,  handler: (a.c.b.a.a.d0.a_2)-> Unit) : a.c.b.a.a.o {
    private val holder  : RewardAdHolder = holder
    private val handler : (a.c.b.a.a.d0.a_2)-> Unit = handler

    override fun a(p0: a.c.b.a.a.d0.a_2) {
        Log.d(holder.javaClass.simpleName, "rewarded")
        handler(p0)
    }

}
