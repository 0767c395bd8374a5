// Stand-in for Play Billing's minified SKU entry of a product details query.
package a.b.a.a

class t(val a: String)
