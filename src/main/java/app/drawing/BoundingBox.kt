/*
 * Holds an axis-aligned box as four mutable bounds that callers test points against, shift and
 * grow. The two-point constructor calls normalize so each min ends at or below its max, while the
 * primary and four-point constructors set the bounds directly.
 */
package app.drawing

/**
 * Axis-aligned bounding box used for hit testing.
 */
class BoundingBox(
    var minX: Double = 0.0, var minY: Double = 0.0,
    var maxX: Double = 0.0, var maxY: Double = 0.0
) {
    constructor(p1: Point2D, p2: Point2D) : this(p1.x, p1.y, p2.x, p2.y) {
        normalize()
    }

    fun containsPoint(p: Point2D, tolerance: Double): Boolean =
        p.x in (minX - tolerance)..(maxX + tolerance) && p.y in (minY - tolerance)..(maxY + tolerance)

    fun getWidth(): Double = maxX - minX

    fun isEmpty(): Boolean = maxY == minY && minX == maxX

    fun translate(dp: Point2D) {
        minX += dp.x; maxX += dp.x
        maxY += dp.y; minY += dp.y
    }

    fun normalize() {
        // Swaps through also: minX takes maxX, then maxX takes the old minX, so 5 and 2 become 2
        // and 5.
        if (minX > maxX) { maxX = minX.also { minX = maxX } }
        if (minY > maxY) { maxY = minY.also { minY = maxY } }
    }

    fun expandTo(p: Point2D) {
        if (maxY < p.y) maxY = p.y
        if (minY > p.y) minY = p.y
        if (minX > p.x) minX = p.x
        if (maxX < p.x) maxX = p.x
    }

    fun include(r: BoundingBox) {
        // Growing to two opposite corners is enough, because together they cover every corner of a
        // normalized r.
        expandTo(Point2D(r.minX, r.maxY))
        expandTo(Point2D(r.maxX, r.minY))
    }

    constructor(p0: Point2D, p1: Point2D, p2: Point2D, p3: Point2D) : this() {
        minX = minOf(p3.x, minOf(p2.x, minOf(p0.x, p1.x)))
        maxX = maxOf(p3.x, maxOf(p2.x, maxOf(p0.x, p1.x)))
        minY = minOf(p3.y, minOf(p2.y, minOf(p0.y, p1.y)))
        maxY = maxOf(p3.y, maxOf(p2.y, maxOf(p0.y, p1.y)))
    }

    override fun toString(): String = "($minX, $minY)-($maxX, $maxY)"
}
