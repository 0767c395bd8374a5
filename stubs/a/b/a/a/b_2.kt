// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (minified).
package a.b.a.a

fun interface b_2 {
    fun a(result: g)
}
