// Stand-in for c.q.m, a minified precondition helper: h(value, message) fails with message when value is null.
package c.q

object m {
    @JvmStatic
    fun <T> h(value: T?, message: String): T = value ?: throw NullPointerException(message)
}
