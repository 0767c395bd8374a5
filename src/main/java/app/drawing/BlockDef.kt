/*
 * Holds a list of child figures as one named group. copyFrom deep-copies the children, draw passes
 * each child the same canvas, paint and viewport, and computeBounds unions their bounds. Its own
 * scale, translate and rotate do nothing, so the definition keeps its coordinates and BlockInsert
 * transforms copies of the children instead.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Block definition: a named container for child shapes, expanded by
 * BlockInsert.
 */
class BlockDef(var number: Int = 0) : Figure() {

    /** Block id. */
    var id: Long = 0L

    /** Block (group) name. */
    var name: String = ""
    var sfigorgFlag: Int = 0

    /** Children - rendered relative to the BlockInsert's transform. */
    val children: MutableList<Figure> = mutableListOf()

    override fun newInstance(): Figure = BlockDef()

    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is BlockDef) {
            this.id = src.id
            this.name = src.name
            this.sfigorgFlag = src.sfigorgFlag
            this.children.clear()
            // Each child is copied, so later edits to this block leave the source's children
            // untouched.
            for (child in src.children) this.children.add(child.copy())
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        for (child in children) child.draw(canvas, paint, info)
    }

    override fun computeBounds(): BoundingBox {
        val c = children.size
        if (c > 0) {
            // The first box is rebuilt from its four values, so include and normalize change a new
            // box and not the child's.
            val bb = children[0].getBounds().run { BoundingBox(minX, minY, maxX, maxY) }
            for (i in 1..c - 1)
                bb.include(children[i].getBounds())
            bb.normalize()
            return bb
        }
        return BoundingBox()
    }

    override fun scale(center: Point2D, sx: Double, sy: Double) {}
    override fun translate(dp: Point2D) {}
    override fun rotate(center: Point2D, radians: Double) {}
}
