// Stand-in for Play Billing's BillingClient (minified): a() tells whether the client is ready.
package a.b.a.a

abstract class c_2 {
    abstract fun a(): Boolean
}
