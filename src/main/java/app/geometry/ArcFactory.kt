/*
 * Geometry helpers for drawings: one makes sure the cache folder exists, and the other computes
 * the tight box around a rotated elliptic arc from its end points and from the parameter values
 * where x or y peaks.
 */
package app.geometry

import android.content.Context
import app.drawing.BoundingBox
import app.drawing.Point2D
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object ArcFactory {
    /**
     * Makes sure the cache folder that embedded drawing images are written into exists.
     */
    fun ensureCacheDir(context: Context) {
        context.cacheDir.mkdirs()
    }

    /**
     * Bounds of the elliptic arc x = r·cos t, y = r·aspectRatio·sin t, turned by rotationRad about
     * center, for t from startRad over sweepRad (negative sweeps run clockwise). The box holds both
     * end points and every axis extreme the arc passes.
     */
    fun arcBounds(center: Point2D, radius: Double, aspectRatio: Double, rotationRad: Double,
               startRad: Double, sweepRad: Double): BoundingBox {
        val cosR = cos(rotationRad)
        val sinR = sin(rotationRad)
        val ry = radius * aspectRatio
        fun pointAt(t: Double) = Point2D(
            center.x + radius * cos(t) * cosR - ry * sin(t) * sinR,
            center.y + radius * cos(t) * sinR + ry * sin(t) * cosR)

        val box = BoundingBox(pointAt(startRad), pointAt(startRad + sweepRad))
        // The sweep is walked forward from its lower end, so a clockwise sweep of -π/2 from 0 is
        // tested as the range -π/2..0.
        val from = if (sweepRad < 0) startRad + sweepRad else startRad
        val span = abs(sweepRad)
        // x is extreme where tan t = -ry·sinR / (r·cosR), y where tan t = ry·cosR / (r·sinR); each
        // repeats after half a turn.
        val tx = atan2(-ry * sinR, radius * cosR)
        val ty = atan2(ry * cosR, radius * sinR)
        val turn = 2 * Math.PI
        for (t in doubleArrayOf(tx, tx + Math.PI, ty, ty + Math.PI)) {
            // The double modulo maps t - from into 0..2π even when it is negative: t = -π/2 with
            // from = 0 gives 3π/2, which lies outside a π/2 span.
            if (span >= turn || ((t - from) % turn + turn) % turn <= span) {
                box.expandTo(pointAt(t))
            }
        }
        return box
    }
}
