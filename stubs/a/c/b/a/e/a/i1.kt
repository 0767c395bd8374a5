// Stand-in for Google Mobile Ads' minified ad request builder: d holds the test device ids.
package a.c.b.a.e.a

class i1 {
    val d = ArrayList<String>()
}
