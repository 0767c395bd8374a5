// Stand-in for Play Billing's BillingClientStateListener (minified): b is setup finished, a is
// service disconnected.
package a.b.a.a

interface e_2 {
    fun b(result: g)

    fun a()
}
