// Stand-in for Play Billing's BillingResult (minified): a is the response code.
package a.b.a.a

class g {
    var a: Int = 0
}
