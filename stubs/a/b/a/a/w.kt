// Stand-in for Play Billing's minified timeout of a product details query.
package a.b.a.a

class w(private val listener: i) : Runnable {
    override fun run() {
        listener.a(r.m, null)
    }
}
