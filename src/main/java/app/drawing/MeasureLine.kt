/*
 * A straight segment between two points that draws itself, reports its bounds and moves, scales or
 * turns both ends together. Every transform changes start and end and then calls clearCache.
 * copyFrom gives each copy points of its own, so transforming one copy never moves another.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

// 線分

class MeasureLine : Figure() {
    var start = Point2D()
    var end = Point2D()

    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is MeasureLine) {
            // rotate and scale move start and end in place, so the copy takes its own points.
            start = src.start.copy()
            end = src.end.copy()
        }
    }

    override fun newInstance(): Figure = MeasureLine()

    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        val s = info.toScreen(start)
        val e = info.toScreen(end)
        // Always drawn black at width 0, whatever the figure's own attributes are.
        applyPaint(paint, Color.BLACK, 0f, null, info)
        canvas.drawLine(s.x, s.y, e.x, e.y, paint)
    }

    override fun computeBounds(): BoundingBox {
        // start may lie right of or above end, so the box is normalized before it is returned.
        val box = BoundingBox(start, end)
        box.normalize()
        return box
    }

    override fun scale(center: Point2D, sx: Double, sy: Double) {
        start.scaleAround(center, sx, sy)
        end.scaleAround(center, sx, sy)
        clearCache()
    }

    override fun translate(dp: Point2D) {
        // Unlike scale and rotate, this assigns the summed points to start and end instead of
        // changing the existing point objects.
        start = start + dp
        end = end + dp
        clearCache()
    }

    override fun rotate(center: Point2D, delta: Double) {
        start.rotateAround(center, delta)
        end.rotateAround(center, delta)
        clearCache()
    }

    /**
     * 0 returns start, 1 returns end, and any other index returns null.
     */
    fun pointAt(index: Int): Point2D? {
        return when (index) {
            0 -> start
            1 -> end
            else -> null
        }
    }
}
