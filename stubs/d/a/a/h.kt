// Stand-in for d.a.a.h, a minified helper: b(x, y) compares two Ints (Integer.compare).
package d.a.a

object h {
    @JvmStatic
    fun b(x: Int, y: Int): Int = Integer.compare(x, y)
}
