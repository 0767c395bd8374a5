package app.drawing

object GeometryUtils {
    /**
     * ALL_FLAGS equals 7, the three bits describing the position on the first segment.
     */
    const val ALL_FLAGS = (1 or 2 or 4)

    /**
     * The tolerance is absolute, not relative. NaN is never nearly equal to anything.
     */
    fun nearlyEqual(a: Double, b: Double) : Boolean
    {
        val epsilon = 0.0001
        val diff = Math.abs(a - b)

        return diff < epsilon
    }

    // Intersect two line segments (p11->p12) and (p21->p22)
    // Returns the intersection point and flags telling where it lies on each segment
    fun intersect(p11: Point2D, p12: Point2D, p21: Point2D, p22: Point2D): Pair<Point2D, Int>
    {
        // and solve the parametric line equations.
        // L1: P = A + t(B-A)
        // L2: P = C + s(D-C)
        // Yields two equations:
        // Ax + t(Bx - Ax) = Cx + s(Dx - Cx) // X equation
        // Ay + t(By - Ay) = Cy + s(Dy - Cy) // Y equation

        var flags = 0
        val b = p12 - p11
        val d = p22 - p21
        // Parallel lines give c = 0, so n1 and n2 become infinite or NaN. No flags are set, and
        // the returned point is not finite.
        val c = b.x * d.y - d.x * b.y

        val a = p11 - p21
        // Example: (0,0)-(2,0) against (1,-1)-(1,1) gives c=4 and n1=0.5. That sets bit 4, and the
        // point is (1,0).
        val n1 = (d.x * a.y - a.x * d.y) / c
        if (nearlyEqual(n1, 0.0)) flags = flags or 0x01
        else if (nearlyEqual(n1, 1.0)) flags = flags or 0x02
        else if (n1 > 0 && n1 < 1.0) flags = flags or 0x04

        val n2 = (b.x * a.y - a.x * b.y) / c
        if (nearlyEqual(n2, 0.0)) flags = flags or 0x08
        else if (nearlyEqual(n2, 1.0)) flags = flags or 0x10
        else if (n2 > 0 && n2 < 1.0) flags = flags or 0x20

        // Use the first line equation to evaluate the intersection.
        val r = Point2D(p11.x + (n1 * b.x), p11.y + (n1 * b.y))
        return Pair(r, flags)
    }

    fun toRadians(angle: Double): Double {
        return (angle * Math.PI) / 180.0
    }

    /**
     * The result lies in [0, 360], so 360 stays 360 and -360 becomes 0. The loop count grows with
     * the size of the input.
     */
    fun normalizeAngle(angle: Double): Double {
        var r = angle
        while (r < 0) r += 360.0
        while (r > 360.0) r -= 360.0
        return r
    }
}
