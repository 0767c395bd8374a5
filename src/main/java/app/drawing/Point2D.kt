/*
 * Mutable 2D point with double coordinates. scale, rotate, copyFrom and readFrom change the point
 * in place, while minus, plus, copy and withDefaults return new points. equals compares
 * coordinates with Double.compareTo, which matches the hashCode below.
 */
package app.drawing

import com.fenverex.jw_cadviewer.MfcArchive
import java.io.IOException

class Point2D {
    var x: Double = 0.0
    var y: Double = 0.0

    constructor() : this(0.0,0.0)
    constructor(px: Double, py : Double) {
        x = px
        y = py
    }
    companion object {
        /**
         * A single shared instance, so any in-place method called on it changes it for every
         * reader.
         */
        @JvmStatic val ZERO = Point2D( 0.0, 0.0 )
        /**
         * Builds a new point and takes each coordinate from p unless that coordinate is passed;
         * with no overrides the result is a plain copy of p.
         */
        @JvmStatic fun withDefaults(p: Point2D, ax : Double = p.x, ay : Double = p.y) : Point2D {
            return Point2D(ax, ay)
        }

    }

    // Compute the angle (radians) from the x-axis
    fun angle(): Double {
        // atan2 takes y first and returns a value between -π and π; for example, (0,1) gives π/2.
        return Math.atan2(y, x)
    }

    // Calculate the square root of the sum of x,y quares
    fun length(): Double {
        return Math.hypot(x, y)
    }

    //
    //    Helper routines
    //
    fun scale(sx: Double, sy: Double) {
        this.x *= sx
        this.y *= sy
    }

    fun scaleAround(center: Point2D, sx: Double, sy: Double) {
        // Scales the offset from center and then shifts back: (3,1) around (1,1) with sx=2 gives
        // (5,1).
        this.x = ((this.x - center.x) * sx) + center.x
        this.y = ((this.y - center.y) * sy) + center.y
    }

    operator fun minus(r: Point2D) : Point2D {
        return Point2D(x - r.x, y - r.y)
    }

    operator fun plus(r: Point2D) : Point2D {
        return Point2D(x + r.x, y + r.y)
    }

    @Throws(IOException::class)
    fun readFrom(ar: MfcArchive) {
        // Reads x and then y, so the order must match the archive layout.
        x = ar.readDouble()
        y = ar.readDouble()
    }

    fun rotate(angle: Double) {
        // A zero angle returns early, leaving the coordinates exactly as they were.
        if (angle == 0.0) return
        val c = Math.cos(angle)
        val s = Math.sin(angle)
        // Both results use the old x and y, so they are assigned only after both are computed;
        // rotating (1,0) by π/2 gives about (0,1).
        val nx = (x * c) - (y * s)
        val ny = (y * c) + (x * s)
        x = nx
        y = ny
    }

    fun rotateAround(oc: Point2D, angle: Double) {
        if (angle == 0.0) return
        val c = Math.cos(angle)
        val s = Math.sin(angle)
        // Applies the same rotation to the offset from oc, then adds oc back.
        val nx = (((x - oc.x) * c) - ((y - oc.y) * s)) + oc.x
        val ny = (((y - oc.y) * c) + ((x - oc.x) * s)) + oc.y
        x = nx
        y = ny
    }

    fun copy(): Point2D = Point2D(x, y)

    fun copyFrom(p: Point2D) {
        this.x = p.x
        this.y = p.y
    }

    override fun toString(): String {
        return "($x, $y)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Point2D) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees with
        // Double.hashCode.
        return (x.compareTo(other.x) == 0) && (y.compareTo(other.y) == 0)
    }

    override fun hashCode(): Int {
        var result = java.lang.Double.hashCode(x)
        result = 31 * result + java.lang.Double.hashCode(y)
        return result
    }
}
