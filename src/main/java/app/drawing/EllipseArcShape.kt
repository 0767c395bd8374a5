/*
 * An elliptical arc. On top of the inherited center, radius, aspectRatio and rotationAngle, it
 * keeps startAngle and sweepAngle in degrees plus closeType flags. Angles are parameter angles,
 * not polar ones: a point is center plus (radius cos t, radius aspectRatio sin t), then turned
 * about the center by rotationAngle. getSnapPoints and findSnapPoint work in this model geometry.
 * scale refits all five shape values after a scale that may differ per axis. drawEllipse fills and
 * strokes into the screen rect it is given. scale and rotate both call clearCache.
 */
package app.drawing

import app.geometry.ArcFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * A circular or elliptical arc.
 */
class EllipseArcShape: EllipseShape() {
    var startAngle = 0.0
    /**
     * Bit flags read by drawEllipse. 0x10 joins the arc to the center as a pie; otherwise bit 1
     * fills out to the tangent corner and bit 4 strokes a chord between the ends.
     */
    var closeType = 0
    /**
     * Negative values sweep the other way; scale and findSnapPoint both account for the sign.
     */
    var sweepAngle = 90.0

    override fun copyFrom(src: Figure) {
        // The ellipse fields are copied first. The arc fields change only when src is an arc, and
        // otherwise keep their current values.
        super.copyFrom(src)
        if (src is EllipseArcShape) {
            startAngle = src.startAngle
            sweepAngle = src.sweepAngle
            closeType = src.closeType
        }
    }

    /**
     * Returns an arc with default fields (start 0, sweep 90, closeType 0).
     */
    override fun newInstance(): Figure {
        return EllipseArcShape()
    }

    /**
     * ArcFactory.arcBounds takes radians, so the rotation, start and sweep are converted here.
     */
    override fun computeBounds(): BoundingBox {
        return ArcFactory.arcBounds(center, radius,
            aspectRatio,
            GeometryUtils.toRadians(rotationAngle),
            GeometryUtils.toRadians(startAngle),
            GeometryUtils.toRadians(sweepAngle))
    }

    /**
     * The center comes first with kind 2, then the two ends with kind 1. Each end is placed on the
     * unrotated ellipse and then turned about the center: radius 10, aspect 0.5 and start 90 give
     * (center.x, center.y + 5) before the turn.
     */
    override fun getSnapPoints(): Array<SnapPoint> {
        val rx: Double = radius
        val ry: Double = rx * aspectRatio
        val startRad = GeometryUtils.toRadians(startAngle)
        val cos0 = cos(startRad)
        val sin0 = sin(startRad)
        val endRad = GeometryUtils.toRadians(startAngle + sweepAngle)
        val cos1 = cos(endRad)
        val sin1 = sin(endRad)
        return arrayOf(
            SnapPoint(center, 2),
            SnapPoint(Point2D(center.x + rx * cos0, center.y + ry * sin0).also { it.rotateAround(center, GeometryUtils.toRadians(rotationAngle)) }, 1),
            SnapPoint(Point2D(center.x + rx * cos1, center.y + ry * sin1).also { it.rotateAround(center, GeometryUtils.toRadians(rotationAngle)) }, 1)
        )
    }

    /**
     * Undoing the rotation and dividing y by aspectRatio turns the ellipse into a circle of radius
     * radius, where the point's polar angle equals the parameter angle. The method returns the
     * radial projection onto the ellipse when that angle lies on the arc, and null otherwise.
     */
    override fun findSnapPoint(p: Point2D): Point2D? {
        // transform the point to the unit circle
        val localPt: Point2D = p.minus(center)
        localPt.rotate(-GeometryUtils.toRadians(rotationAngle))
        localPt.scale(1.0, 1.0 / aspectRatio)
        val len: Double = localPt.length()
        // No direction exists at the center, and len is used as a divisor below.
        if (GeometryUtils.nearlyEqual(len, 0.0))  // it's the center
            return null

        // for the unit circle:
        val angle = 57.29577951308232 * localPt.angle()

        // consider counterclockwise sweep angle;
        val sweepA: Double
        val sweepB: Double
        // A negative sweep is measured from its far end. Example: start 30 and sweep -60 give a
        // span of 60 counted from -30.
        if (sweepAngle < 0) {
            sweepA = sweepAngle
            sweepB = 0.0
        } else {
            sweepA = 0.0
            sweepB = sweepAngle
        }
        // Example: start 30 and sweep 60 give diff2 = 60. A point at 50 gives diff1 = 20 and lies
        // on the arc; a point at 100 gives 70 and does not.
        val diff1: Double = GeometryUtils.normalizeAngle(
            GeometryUtils.normalizeAngle(angle) - startAngle - sweepA
        )
        val diff2: Double = GeometryUtils.normalizeAngle(sweepB - sweepA)
        // The point belongs to the arc only when its offset from the arc's lower end is within the
        // span.
        if (diff2 >= diff1) {
            // Projects the point radially onto the ellipse: to unit length, times the radius, y
            // times the aspect ratio, then rotated back.
            localPt.x /= len
            localPt.y /= len
            localPt.x *= radius
            localPt.y *= radius
            localPt.scale(1.0, aspectRatio)
            localPt.rotate(GeometryUtils.toRadians(rotationAngle))
            val ret: Point2D = localPt.plus(center)
            return ret
        }
        return null
    }

    override fun scale(origin: Point2D, sx: Double, sy: Double) {
        // The center is scaled around the origin. Then radius, aspect ratio and
        // rotation are fitted to the scaled ellipse in its rotated local coordinate system.
        clearCache()
        center.scaleAround(origin, sx, sy)
        var theta = GeometryUtils.toRadians(rotationAngle)
        // A circle has no meaningful axis direction, so it is handled by the axis-aligned branch
        // with theta 0.
        if (GeometryUtils.nearlyEqual(aspectRatio, 1.0)) theta = 0.0
        val cosTheta = cos(theta)
        val sinTheta = sin(theta)

        // Handle the special cases where the ellipse axes lie on the scale axes
        val r_: Double
        val a_: Double
        // Axes at 90° to the scale axes: the radius runs along y. Example: aspectRatio 2, sx 1, sy
        // 3 gives r_ 3 and a_ abs(2 * 1 / 3) ≈ 0.667.
        if (GeometryUtils.nearlyEqual(cosTheta, 0.0)) {
            r_ = sy
            a_ = abs(aspectRatio * sx / sy)
        } else if (GeometryUtils.nearlyEqual(sinTheta, 0.0)) {
            r_ = sx
            a_ = abs(aspectRatio * sy / sx)
        } else {
            // General case. The formulas divide by sinTheta, cosTheta and 1 - ar², which the two
            // branches above, together with the theta 0 rule for near circles, keep away from
            // zero.
            val ar = aspectRatio
            val a = (cosTheta - ar * ar * cosTheta) * sx /
                    ((ar * cosTheta * ar * cosTheta / sinTheta + sinTheta) * sy)
            val b = (ar * sinTheta * ar * sinTheta / cosTheta + cosTheta) * sx /
                    ((sinTheta - ar * ar * sinTheta) * sy)
            // (1 + lam) / (2a) is the tangent of the new axis angle that atan2 computes below.
            val lam = -a * b + sqrt(a * a * b * b + (4.0 * a * a + -2.0 * a * b) + 1.0)
            // If the fitted ellipse degenerates here, only the center has moved. Radius, aspect
            // ratio and all angles keep their old values.
            if (GeometryUtils.nearlyEqual((1.0 + lam) * (1.0 / a) / 2.0, 0.0)) return

            // New axis direction and aspect ratio
            theta = atan2((lam + 1) * 0.5, a)
            val sinAlpha = sin(theta)
            val cosAlpha = cos(theta)
            val cross = b * cosAlpha * sinAlpha
            val sinAlpha2 = sinAlpha * sinAlpha
            a_ = sqrt((-cosAlpha * cosAlpha + cross) / (cross + sinAlpha2))

            // Radius factor from the old and new normalized axis directions
            val oldNorm = sinTheta * sinTheta
            val oldDirX = sinTheta / sqrt(ar * ar * cosTheta * cosTheta + oldNorm)
            val oldDirY = ar * cosTheta / sqrt(ar * ar * cosTheta * cosTheta + oldNorm)
            val newNorm = a_ * a_ * cosAlpha * cosAlpha + sinAlpha2
            val newDirX = sinAlpha / sqrt(newNorm)
            val newDirY = a_ * cosAlpha / sqrt(newNorm)
            r_ = (oldDirX * cosTheta - ar * oldDirY * sinTheta) * sx /
                    (newDirX * cosAlpha - newDirY * a_ * sinAlpha)
        }
        var r_new: Double = radius * r_

        // Evaluate the new angles at the end points
        val params = mutableListOf(
            startAngle,
            startAngle + sweepAngle
        )
        // The ends are placed on the old unrotated ellipse with radius 1, (cos t, aspectRatio sin
        // t), so radius drops out of the angle work.
        val endPoints: Array<Point2D> = Array(params.size) { i ->
            Point2D(
                cos(GeometryUtils.toRadians(params[i])),
                sin(GeometryUtils.toRadians(params[i])) * aspectRatio
            )
        }
        var theta_ = theta
        // The radius is kept non-negative. Turning the axes by half a turn describes the same
        // ellipse.
        if (r_new < 0) {
            theta_ += Math.PI
            r_new = -r_new
        }
        // Parameter angles are not polar angles. Each end is mapped through the old rotation, the
        // scale and the inverse new rotation. It is then divided by the new aspect ratio, so its
        // angle is read on the new ellipse's unit circle.
        for (i in endPoints.indices) {

            // A point on the unit circle should be rotated, scaled and finally
            // rotated the opposite way:
            endPoints[i].rotate(GeometryUtils.toRadians(rotationAngle))
            endPoints[i].x *= sx
            endPoints[i].y *= sy
            endPoints[i].rotate(-theta_)
            endPoints[i].y /= a_
            // Converts to degrees and normalizes; the result is the end's parameter angle on the
            // new ellipse.
            params[i] = GeometryUtils.normalizeAngle(endPoints[i].angle() * 57.29577951308232)
        }

        // The shape fields are overwritten only here, after the loop, which still needed the old
        // rotationAngle and aspectRatio.
        radius = r_new
        aspectRatio = a_
        // Stored in degrees; when r_new was negative this includes the added half turn.
        rotationAngle = theta_ * 57.29577951308232
        // A reflection reverses orientation, so the old start point becomes the new end.
        if (sx * sy < 0) {
            // One reflexion: the end points swap
            val temp = params[0]
            params[0] = params[1]
            params[1] = temp
        }

        // keep the direction of the sweep
        startAngle = params[0]
        // The sweep keeps its sign: a non-negative sweep stays non-negative and a negative one
        // stays non-positive.
        if (sweepAngle >= 0) {
            // Example: ends at 350 and 20 give 30 for a positive sweep, and the same ends in the
            // other order give -30 for a negative one.
            sweepAngle = GeometryUtils.normalizeAngle(params[1] - params[0])
            if (sweepAngle < 0) sweepAngle += 360.0
        } else {
            sweepAngle = GeometryUtils.normalizeAngle(params[1] - params[0])
            if (sweepAngle > 0) sweepAngle -= 360.0
        }
    }

    override fun rotate(origin: Point2D, angle: Double) {
        super.rotate(origin, angle)
        // Cached bounds depend on the rotation, so they are cleared after the rotation is applied.
        clearCache()
    }

    /**
     * In both branches the fill is drawn before the outline, so the stroke lies on top; paint
     * keeps the last style and colour set here.
     */
    override fun drawEllipse(g: Canvas, paint: Paint, sheet: Viewport, box: RectF) {
        if ((closeType and 0x10) != 0) {
            // Pie: the arc is joined to the center
            // Fill the background
            if (Color.alpha(fillColor) != 0) {
                paint.setStyle(Paint.Style.FILL)
                paint.color = fillColor
                // Canvas measures angles clockwise, so start and sweep are passed negated. The
                // last argument true joins the arc to the center.
                g.drawArc(box, -startAngle.toFloat(), -sweepAngle.toFloat(), true, paint)
            }
            // Bit 0 of colorMode draws the outline even when the pen color is fully transparent.
            if (Color.alpha(penColor) != 0 || (colorMode and 1) == 1) {
                applyPaint(paint, penColor, penWidth, dashPattern, sheet)
                g.drawArc(
                    box, -startAngle.toFloat(), -sweepAngle.toFloat(), true,
                    paint
                )
            }
        } else {
            // Segment fill: lines between the ends (through the tangent corner when bit 1 is set)
            // plus the arc.
            if (Color.alpha(fillColor) != 0) {
                val polygon = Path()
                val start = GeometryUtils.toRadians(startAngle)
                val stop = GeometryUtils.toRadians(startAngle + sweepAngle)
                val rx: Double = radius
                val ry: Double = rx * aspectRatio

                // The start and stop angles
                val cos0 = cos(start)
                val sin0 = sin(start)
                val cos1 = cos(stop)
                val sin1 = sin(stop)
                val start_ = Point2D(
                    center.x + rx * cos0,
                    center.y + ry * sin0
                )
                val stop_ = Point2D(
                    center.x + rx * cos1,
                    center.y + ry * sin1
                )

                // Screen positions of the arc ends
                val sPoint: PointF = sheet.toScreen(start_)
                val ePoint: PointF = sheet.toScreen(stop_)
                if ((closeType and 1) != 0) {
                    // With start 0, sweep 90, rx 10 and aspectRatio 1, this point is (10, 10),
                    // where the tangents at both ends meet.
                    val chord = tan(GeometryUtils.toRadians(sweepAngle / 2.0)) * rx
                    var midPoint = doubleArrayOf(rx, chord)
                    // This is the same test as start != 0. The corner is built for an arc that
                    // starts at 0 and is then turned by start: start 90 turns (10, 10) into (-10,
                    // 10).
                    if (-start != 0.0) {
                        val cosSweep = cos(start)
                        val sinSweep = sin(start)
                        val x_ = cosSweep * midPoint[0] - sinSweep * midPoint[1]
                        val y_ = sinSweep * midPoint[0] + cosSweep * midPoint[1]
                        midPoint = doubleArrayOf(x_, y_)
                    }
                    // Found on the circle of radius rx, then stretched in y onto the ellipse.
                    val mid_ = Point2D(
                        center.x + midPoint[0],
                        center.y + midPoint[1] * aspectRatio
                    )
                    val midPoint_ = sheet.toScreen(mid_)

                    // Store path points
                    polygon.moveTo(sPoint.x, sPoint.y)
                    polygon.lineTo(midPoint_.x, midPoint_.y)
                    polygon.lineTo(ePoint.x, ePoint.y)
                } else {
                    // Store path points
                    polygon.moveTo(sPoint.x, sPoint.y)
                    polygon.lineTo(ePoint.x, ePoint.y)
                }
                paint.setStyle(Paint.Style.FILL)
                paint.color = fillColor
                // addArc starts its own contour, and a fill closes each contour. The arc therefore
                // fills the segment up to its chord. With bit 1, the start-corner-end contour adds
                // the triangle beyond the chord; without bit 1, the two-point contour has no area.
                polygon.addArc(box, -startAngle.toFloat(), -sweepAngle.toFloat())
                g.drawPath(polygon, paint)
            }
            if (Color.alpha(penColor) != 0 || (colorMode and 1) == 1) {
                applyPaint(paint, penColor, penWidth, dashPattern, sheet)
                // The last argument false strokes only the open arc, without lines to the center.
                g.drawArc(
                    box, -startAngle.toFloat(), -sweepAngle.toFloat(), false,
                    paint
                )

                // draw closing chord
                if ((closeType and 4) != 0) {
                    val start = GeometryUtils.toRadians(startAngle)
                    val stop = GeometryUtils.toRadians(startAngle + sweepAngle)
                    val rx: Double = radius
                    val ry: Double = rx * aspectRatio

                    // The start and stop angles
                    val cos0 = cos(start)
                    val sin0 = sin(start)
                    val cos1 = cos(stop)
                    val sin1 = sin(stop)
                    val start_ = Point2D(
                        center.x + rx * cos0,
                        center.y + ry * sin0
                    )
                    val stop_ = Point2D(
                        center.x + rx * cos1,
                        center.y + ry * sin1
                    )

                    // Screen positions of the arc ends
                    val sPoint = sheet.toScreen(start_)
                    val ePoint = sheet.toScreen(stop_)
                    g.drawLine(
                        sPoint.x, sPoint.y, ePoint.x,
                        ePoint.y, paint
                    )
                }
            }
        }
    }
}
