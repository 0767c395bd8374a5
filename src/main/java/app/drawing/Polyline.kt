package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

/**
 * An ordered vertex list, drawn as a closed outline unless closed is false. Fill and stroke are
 * each drawn only when their colour has nonzero alpha or bit 0 of colorMode is set.
 */
class Polyline : Figure, Fillable {
    var strokeColor: Int = 0
    var fillColor: Int = 0
    var strokeWidth: Float = 0f
    var dashPattern: FloatArray? = null
    var points: MutableList<Point2D>
    var closed: Boolean

    constructor() : super() {
        points = mutableListOf()
        // New polylines start closed, so a caller building an open line must set this to false.
        closed = true
    }

    override fun getColor(): Int {
        return fillColor
    }

    /**
     * Points are cleared first, so copying into a used polyline replaces its vertices instead of
     * appending to them. A non-Polyline source copies only the base fields and leaves points
     * empty.
     */
    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        points.clear()
        var copy: Point2D
        if (src is Polyline) {
            for (point in src.points) {
                // Each vertex is a new instance, because scale and rotate change points in place
                // and would otherwise move the source too.
                copy = Point2D.withDefaults(point)
                points.add(copy)
            }
            strokeColor = src.strokeColor
            fillColor = src.fillColor
            closed = src.closed
            strokeWidth = src.strokeWidth
            // The dash array is assigned by reference, so both polylines share one array.
            dashPattern = src.dashPattern
        }
    }

    override fun newInstance(): Figure {
        return Polyline()
    }

     override fun draw(canvas: Canvas, paint: Paint, view: Viewport) {
        val t_path = Path()
        // One point gives no segment, so nothing is drawn.
        if (points.size < 2)
            return

        // First run our visibility test, if it fails, exit!
        if (! view.isVisible(this))
            return

        // Move to the first point
        var t_point = view.toScreen(points[0])
        t_path.moveTo(t_point.x, t_point.y)

        // Draw a line to each of the remaining points
        for (idx in 1 until points.size) {
            t_point = view.toScreen(points[idx])
            t_path.lineTo( t_point.x, t_point.y )
        }
        // Should we close the polyline?
        if (closed)
            t_path.close()
        // Draw the interior
        if (Color.alpha(fillColor) != 0 || (colorMode and 1) == 1) {
            paint.style = Paint.Style.FILL
            paint.color = resolveColor(fillColor, view)
            canvas.drawPath(t_path, paint)
        }
        // Draw the perimeter
        if (Color.alpha(strokeColor) != 0 || (colorMode and 1) == 1) {
            applyPaint(paint, strokeColor, strokeWidth, dashPattern, view)
            canvas.drawPath(t_path, paint)
        }
    }

    override fun computeBounds() : BoundingBox {
        // An empty polyline reports a zero-size box at the origin.
        if (points.size == 0)
            return BoundingBox(0.0, 0.0, 0.0, 0.0)
        val rect = BoundingBox(points[0], points[0])
        val count = points.size
        when (count) {
            // A single point gives a zero-size box at that point and skips normalize.
            1 -> return rect
            else -> for (i in 1..count-1) {
                rect.expandTo(points[i])
            }
        }
        rect.normalize()
        return rect
    }

    override fun getSnapPoints(): Array<SnapPoint> {
        var ret = mutableListOf<SnapPoint>()
        for (p in points) {
            // Every vertex is offered as a snap point, all with kind 1.
            ret.add(SnapPoint(p, 1))
        }
        return ret.toTypedArray()
    }

    /**
     * Returns the foot of the perpendicular from p on the first edge, in list order, whose foot
     * lies on that edge. The closing edge is tried last, and only when closed.
     */
    override fun findSnapPoint(p: Point2D): Point2D? {
        if (points.size < 2)
            return null
        var p1 = points[0]
        for (idx in 1 until points.size) {
            var p2 = points[idx]
            var r = intersectSegments(p1, p2, p)
            if (r != null)
                return r
            p1 = p2
        }
        if (closed) {
            p1 = points.last()
            val p2 = points[0]
            return intersectSegments(p1, p2, p)
        }
        return null
    }

    override fun scale(base: Point2D, sx: Double, sy: Double) {
        for (idx in 0 until points.size)
            points[idx].scaleAround(base, sx, sy)
        clearCache()
    }

    override fun translate(delta: Point2D) {
        for (idx in 0 until points.size)
            // This assigns new Point2D objects rather than changing the old ones in place. For
            // example, (1,2) + (3,-1) gives (4,1).
            points[idx] = points[idx] + delta
        clearCache()
    }

    override fun rotate(base: Point2D, angle: Double) {
        for (idx in 0 until points.size)
            points[idx].rotateAround(base, angle)
        clearCache()
    }

    /**
     * Compute the intersection of a segment and the line through p perpendicular to it
     */
    fun intersectSegments(p1: Point2D, p2: Point2D, p: Point2D) : Point2D? {
        // Rotating p1-p2 by 90 degrees, (dx,dy) -> (-dy,dx), gives a direction for the line
        // through p. For p1=(2,0) and p2=(0,0), a=(0,2), a vertical line.
        val a = p1 - p2
        val t = a.x
        a.x = -a.y               // Swap coordinates to create perpendicular vector
        a.y = t
        val r = GeometryUtils.intersect(p1, p2, p, p + a)
        // ALL_FLAGS holds only the first-segment bits, so the foot must lie on p1-p2. A
        // zero-length edge sets no flags and yields null.
        if (r.second and GeometryUtils.ALL_FLAGS != 0)
            return r.first
        return null
    }


}
