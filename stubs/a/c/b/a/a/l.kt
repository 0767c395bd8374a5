// Stand-in for Google Mobile Ads' minified LoadAdError: a_5 is the error code.
package a.c.b.a.a

class l(val a_5: Int)
