// Stand-in for Google Mobile Ads' minified ad request, built from an i1.
package a.c.b.a.e.a

class j1(val a: i1)
