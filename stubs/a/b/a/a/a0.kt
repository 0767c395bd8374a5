// Stand-in for Play Billing's minified timeout of a purchase acknowledgement.
package a.b.a.a

class a0(private val listener: b_2) : Runnable {
    override fun run() {
        listener.a(r.m)
    }
}
