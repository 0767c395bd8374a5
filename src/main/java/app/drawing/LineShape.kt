/*
 * A straight segment between two points, drawn with its own stroke settings. It offers both ends
 * as snap points and can project a point onto its line. Each transform moves both ends and then
 * clears the cache so that the bounds are computed again.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

class LineShape : Figure {
    constructor() : super()

    var start: Point2D = Point2D()
    var end: Point2D   = Point2D()

    var strokeColor: Int = 0
    var strokeWidth: Float = 0.0f
    var dashPattern: FloatArray? = null

    override fun copyFrom( src: Figure) {
        super.copyFrom(src)
        if (src !is LineShape) {
            return
        }
        start.copyFrom(src.start)
        end.copyFrom(src.end)

        strokeColor = src.strokeColor
        strokeWidth = src.strokeWidth
        dashPattern = src.dashPattern
    }

    override fun newInstance(): Figure {
        return LineShape()
    }

    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        if (!info.isVisible(this)) {
            return
        }
        info.toScreenInto(start, tmpStart)
        info.toScreenInto( end, tmpEnd)

        applyPaint(paint, strokeColor, strokeWidth, dashPattern, info)

        canvas.drawLine(tmpStart.x, tmpStart.y, tmpEnd.x, tmpEnd.y, paint)
    }

    override fun computeBounds(): BoundingBox {
        val res = BoundingBox(start, end)
        res.normalize()
        return res
    }

    override fun getSnapPoints(): Array<SnapPoint> {
        return arrayOf(
                SnapPoint(start, 1),
                SnapPoint(end, 1))
    }

    /**
     * Projects p onto the line through start and end. t is start - end turned 90 degrees, and the
     * line through p and p + t is intersected with the segment's line. For start (0,0), end (10,0)
     * and p (3,4), t = (0,-10) and the result is (3,0). Returns null when the result flags share
     * no bit with GeometryUtils.ALL_FLAGS.
     */
    override fun findSnapPoint(p: Point2D): Point2D? {
        // direction perpendicular to the line
        val t = (start - end).also { val x = it.x; it.x = -it.y; it.y = x }
        val c= GeometryUtils.intersect(start, end, p, p + t)
        if (c.second and GeometryUtils.ALL_FLAGS != 0) {
            return c.first
        }
        return null
    }

    override fun scale( center: Point2D, sx: Double, sy: Double) {
        start.scaleAround(center, sx, sy)
        end.scaleAround(center, sx, sy)
        clearCache()
    }

    override fun translate( dp: Point2D) {
        start += dp
        end += dp
        clearCache()
    }

    override fun rotate( center: Point2D, angle: Double) {
        start.rotateAround(center, angle)
        end.rotateAround(center, angle)
        clearCache()
    }

    companion object {
        /**
         * Scratch points shared by every LineShape, so draw converts to screen coordinates without
         * allocating new points.
         */
        private val tmpStart = PointF()
        private val tmpEnd = PointF()
    }
}
