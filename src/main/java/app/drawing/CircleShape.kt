/*
 * Models a circle figure: copyFrom copies its color index, center and radius, and draw renders it
 * through the Viewport. computeBounds and getSnapPoints report its extent and its one snap point,
 * at the center. The transform methods change only the center and then call clearCache.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Paint

/**
 * 円を描く
 */
class CircleShape : Figure() {
    var colorIndex = 0
    var center = Point2D()
    var radius = 0.5

    /**
     * A source that is not a CircleShape copies only the base Figure state and leaves this
     * circle's fields as they are.
     */
    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is CircleShape) {
            // 円
            colorIndex = src.colorIndex
            center.copyFrom(src.center)
            radius = src.radius
        }
    }

    override fun newInstance(): Figure {
        return CircleShape()
    }

    override fun draw(canvas: Canvas, paint: Paint, view: Viewport) {
        // Nothing is drawn when the viewport reports the figure invisible or when the radius is
        // zero or negative.
        if (!view.isVisible(this))
            return

        if (radius > 0.0) {
            // This local holds the center in screen coordinates and hides the model-space field
            // for the rest of the block.
            val center = view.toScreen(this.center)
            paint.color = resolveColor(colorIndex, view)
            // 96 / 25.4
            canvas.drawCircle(center.x, center.y, (radius * 3.7795275590551185).toFloat(), paint)
        }
    }

    override fun computeBounds(): BoundingBox {
        val c = center
        val r = radius
        // The box spans the center plus and minus the radius on each axis, so center (3, 4) with
        // radius 2 gives (1, 2) to (5, 6).
        val bounds = BoundingBox(c.x - r, c.y - r, c.x + r, c.y + r)
        bounds.normalize()
        return bounds
    }

    override fun getSnapPoints(): Array<SnapPoint> {
        return arrayOf(
            SnapPoint(center, 1)
        )
    }

    override fun scale(origin: Point2D, factorX: Double, factorY: Double) {
        center.scaleAround(origin, factorX, factorY)
        clearCache()
    }

    override fun translate(delta: Point2D) {
        center = center + delta
        clearCache()
    }

    override fun rotate(origin: Point2D, radian: Double) {
        center.rotateAround(origin, radian)
        clearCache()
    }
}
