// Stand-in for Play Billing's AcknowledgePurchaseParams (minified): a is the purchase token.
package a.b.a.a

class a_2 {
    var a: String? = null
}
