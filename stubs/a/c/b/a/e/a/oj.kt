// Stand-in for Google Mobile Ads' minified rewarded-ad load callback wrapper: the app's load
// callback a and the rewarded ad b it loads into.
package a.c.b.a.e.a

import a.c.b.a.a.d0.c_2

class oj(val a: c_2, val b: kj)
