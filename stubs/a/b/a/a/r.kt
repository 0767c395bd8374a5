// Stand-in for Play Billing's minified table of fixed results, by response code: 0 OK, -1 service
// disconnected, -2 feature not supported, -3 service timeout, 3 billing unavailable, 5 developer error,
// 6 error.
package a.b.a.a

object r {
    val b: g = result(-2)
    val c: g = result(3)
    val d: g = result(5)
    val f: g = result(5)
    val g: g = result(-2)
    val h: g = result(-2)
    val i: g = result(5)
    val j: g = result(6)
    val k: g = result(0)
    val l: g = result(-1)
    val m: g = result(-3)
    val n: g = result(-2)
    val o: g = result(-2)
    val p: g = result(-2)
}

private fun result(code: Int): g = g().also { it.a = code }
