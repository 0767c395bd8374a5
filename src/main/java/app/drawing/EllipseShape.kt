/*
 * Models a rotated ellipse given by a center, a radius along its own x axis, a y/x aspect ratio
 * and a rotation in degrees. draw() checks viewport visibility, maps the unrotated bounding
 * corners to screen space through scratch points in the companion object, rotates the canvas about
 * the screen center, then calls the overridable drawEllipse(), which fills first and outlines
 * second. scale(), rotate() and translate() change center and shape parameters in place and call
 * clearCache(); scale() refits radius, aspect ratio and rotation so a rotated ellipse stays an
 * ellipse under non-uniform scaling.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import app.drawing.GeometryUtils.nearlyEqual
import app.geometry.ArcFactory
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt

private fun Double.toRadians() = GeometryUtils.toRadians(this)
private fun Double.normalizeDegrees() = GeometryUtils.normalizeAngle(this)

open class EllipseShape : Figure(), Fillable {
    var center: Point2D = Point2D()

    /** Radius along the ellipse's own x axis. */
    var radius = 0.0

    /** Aspect ratio = y radius / x radius. 1.0 = circle. */
    var aspectRatio = 1.0

    /** Rotation of the ellipse in degrees. */
    var rotationAngle = 0.0

    /** Outline color (ARGB). */
    var penColor = 0

    /** Outline width. */
    var penWidth = 0f

    /** Dash pattern of the outline. */
    var dashPattern: FloatArray? = null

    /** Fill color; Color.TRANSPARENT = hollow. */
    var fillColor: Int = Color.TRANSPARENT

    /** Reports the fill color. */
    override fun getColor(): Int = fillColor

    // Sources that are not EllipseShape get only the base copy. center is copied into the existing
    // Point2D, but dashPattern is assigned by reference, so both figures share one array.
    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is EllipseShape) {
            center.copyFrom(src.center)
            radius = src.radius
            aspectRatio = src.aspectRatio
            rotationAngle = src.rotationAngle
            penColor = src.penColor
            penWidth = src.penWidth
            dashPattern = src.dashPattern
            fillColor = src.fillColor
        }
    }

    override fun newInstance(): Figure = EllipseShape()

    override fun draw(canvas: Canvas, paint: Paint, viewport: Viewport) {
        // Skip ellipses the viewport reports as not visible.
        if (!viewport.isVisible(this)) return

        // Build screen rect from the unrotated bounds. When rotationAngle != 0,
        // the canvas is rotated around the ellipse's center so the oval is drawn
        // at its final position.
        scratchMin.x = center.x - radius
        // The y half-extent is radius * aspectRatio. For example, center (0,0), radius 10 and
        // aspect 0.5 give the model rect (-10,-5)..(10,5).
        scratchMin.y = center.y - radius * aspectRatio
        scratchMax.x = center.x + radius
        scratchMax.y = center.y + radius * aspectRatio

        viewport.toScreenInto(scratchMin, scratchMinScreen)
        viewport.toScreenInto(scratchMax, scratchMaxScreen)

        val screenRect = RectF(
            scratchMinScreen.x, scratchMinScreen.y,
            scratchMaxScreen.x, scratchMaxScreen.y,
        )
        // The screen corners can come out swapped depending on how the viewport maps each axis.
        // Sorting puts left<=right and top<=bottom, which isEmpty and drawOval depend on.
        screenRect.sort() // normalize corner order

        // isEmpty is true when width or height is <= 0, so a zero radius or zero aspect ratio
        // draws nothing.
        if (screenRect.isEmpty) return  // zero-size ellipse — skip

        // save/restore keeps the rotation below from affecting later figures drawn on the same
        // canvas.
        canvas.save()
        if (rotationAngle != 0.0) {
            val screenCenter = viewport.toScreen(center)
            // On screen, a positive Canvas.rotate turns clockwise, so the angle is negated. A
            // rotationAngle of 30 turns the canvas -30 degrees about the ellipse's screen center.
            canvas.rotate(-rotationAngle.toFloat(), screenCenter.x, screenCenter.y)
        }
        drawEllipse(canvas, paint, viewport, screenRect)
        canvas.restore()
    }

    // Passes a full 0..360 degree sweep so the box covers the whole rotated outline.
    override fun computeBounds(): BoundingBox =
        ArcFactory.arcBounds(
            center, radius, aspectRatio,
            rotationAngle.toRadians(), 0.0.toRadians(), 360.0.toRadians(),
        )

    override fun getSnapPoints(): Array<SnapPoint> =
        arrayOf(SnapPoint(center, 2))

    // Returns a point on the ray from center through p, at the distance given by the ellipse
    // outline in that direction. Example: no rotation, aspect 1, radius 10, p-center = (3,4). Then
    // local = (4,3), len 5, unit (0.8,0.6), scale = 0.6*10/3 = 2, and the result is center+(6,8),
    // which lies on the circle. It returns null when p is at the center.
    override fun findSnapPoint(p: Point2D): Point2D? {
        val relStart = p - center
        val rotRadians = rotationAngle.toRadians()
        val cosRot = cos(rotRadians)
        val sinRot = sin(rotRadians)

        // The local axes take y before x; the scale formulas below are written for this order.
        val localX = relStart.y * cosRot - relStart.x * sinRot
        val localY = (relStart.y * sinRot + relStart.x * cosRot) * aspectRatio
        val localLen = hypot(localX, localY)
        if (nearlyEqual(localLen, 0.0)) return null

        val unitX = localX / localLen
        val unitY = localY / localLen

        val scale: Double
        if (!nearlyEqual(relStart.x, 0.0)) {
            scale = (cosRot * unitY - aspectRatio * sinRot * unitX) * radius / relStart.x
        } else {
            // When both offsets are near zero, neither division is possible.
            if (nearlyEqual(relStart.y, 0.0)) return null
            scale = (aspectRatio * cosRot * unitX + sinRot * unitY) * radius / relStart.y
        }
        // Taking the absolute value keeps the result on p's side of the center.
        val scaleAbs = if (scale < 0) -scale else scale

        val projectedX = relStart.x * scaleAbs
        val projectedY = relStart.y * scaleAbs
        return Point2D(center.x + projectedX, center.y + projectedY)
    }

    // After center moves, the three parameters are refit. A near-circle is treated as unrotated,
    // so its rotationAngle is left as it is.
    override fun scale(origin: Point2D, scaleX: Double, scaleY: Double) {
        clearCache()

        center.scaleAround(origin, scaleX, scaleY)

        var rotation = rotationAngle.toRadians()
        if (nearlyEqual(aspectRatio, 1.0)) rotation = 0.0
        val cosRot = cos(rotation)
        val sinRot = sin(rotation)

        if (nearlyEqual(cosRot, 0.0)) {
            // At 90 or 270 degrees the radius axis lies along world y, so it takes scaleY.
            radius = abs(radius * scaleY)
            aspectRatio = abs(aspectRatio * scaleX / scaleY)
            return
        } else if (nearlyEqual(sinRot, 0.0)) {
            // Example: a circle with radius 10 scaled by (2,1) becomes radius 20 with aspect 0.5.
            radius = abs(radius * scaleX)
            aspectRatio = abs(aspectRatio * scaleY / scaleX)
            return
        }

        val ratio = aspectRatio
        val coefA = (cosRot - ratio * ratio * cosRot) * scaleX /
            ((ratio * cosRot * ratio * cosRot / sinRot + sinRot) * scaleY)
        val coefB = (ratio * sinRot * ratio * sinRot / cosRot + cosRot) * scaleX /
            ((sinRot - ratio * ratio * sinRot) * scaleY)

        // Tangent of the new rotation angle.
        val tanTheta = (
            -coefA * coefB +
                sqrt(coefA * coefA * coefB * coefB + (4.0 * coefA * coefA + -2.0 * coefA * coefB) + 1.0) +
                1.0
            ) * (1.0 / coefA) / 2.0

        // In this case radius, aspect ratio and rotation stay unchanged; only center has moved.
        if (nearlyEqual(tanTheta, 0.0)) return

        val theta = atan(tanTheta)
        val sinTheta = sin(theta)
        val cosTheta = cos(theta)
        val cross = coefB * cosTheta * sinTheta
        val sinThetaSq = sinTheta * sinTheta
        // This is the new aspect ratio at the refit angle theta.
        val newRatio = sqrt((-cosTheta * cosTheta + cross) / (cross + sinThetaSq))

        val sinRotSq = sinRot * sinRot
        val oldUnitX = sinRot / sqrt(aspectRatio * aspectRatio * cosRot * cosRot + sinRotSq)
        val oldUnitY = aspectRatio * cosRot / sqrt(aspectRatio * aspectRatio * cosRot * cosRot + sinRotSq)
        val norm = newRatio * newRatio * cosTheta * cosTheta + sinThetaSq
        val newUnitX = sinTheta / sqrt(norm)
        val newUnitY = newRatio * cosTheta / sqrt(norm)
        // Compares the scaled old axis direction with the new axis direction to get the factor for
        // the radius.
        val radiusFactor = (oldUnitX * cosRot - aspectRatio * oldUnitY * sinRot) * scaleX /
            (newUnitX * cosTheta - newUnitY * newRatio * sinTheta)

        radius = abs(radius * radiusFactor)
        aspectRatio = abs(newRatio)
        rotationAngle = (theta * (180.0 / Math.PI)).normalizeDegrees()
    }

    override fun rotate(origin: Point2D, rad: Double) {
        // Example: rad = PI/2 adds 90 degrees before normalization.
        rotationAngle = (rotationAngle + (180.0 / Math.PI) * rad).normalizeDegrees()
        center.rotateAround(origin, rad)
        clearCache()
    }

    override fun translate(dp: Point2D) {
        center += dp
        clearCache()
    }

    open fun drawEllipse(
        canvas: Canvas,
        paint: Paint,
        viewport: Viewport,
        screenRect: RectF,
    ) {
        // A fill with zero alpha is skipped. The outline is drawn after the fill so it stays on
        // top.
        if (Color.alpha(fillColor) != 0) {
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawOval(screenRect, paint)
        }
        // Bit 0 of colorMode draws the outline even when the pen color is transparent.
        if (Color.alpha(penColor) != 0 || (colorMode and 1) == 1) {
            applyPaint(paint, penColor, penWidth, dashPattern, viewport)
            canvas.drawOval(screenRect, paint)
        }
    }

    companion object {
        // Scratch objects reused by draw().
        private val scratchMin = Point2D()
        /**
         * These are shared by every instance, so draw() calls must not overlap.
         */
        private val scratchMax = Point2D()
        private val scratchMinScreen = PointF()
        private val scratchMaxScreen = PointF()
    }
}
