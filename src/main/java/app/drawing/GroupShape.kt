/*
 * Treats a list of child figures as one figure. Drawing, transforms and snap points go to each
 * child, and the group's bounds are the union of the children's bounds. Each transform clears the
 * group's cache afterwards, because the group's bounds depend on the children that just moved.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Paint

class GroupShape : Figure {

    constructor() : super()

    var children: MutableList<Figure> = ArrayList()

    fun addChild(child: Figure) {
        children.add(child)
    }


    /**
     * Rebuilds this group's own list from copy() of each source child instead of sharing the
     * source's list.
     */
    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is GroupShape) {
            children.clear()
            for (child in src.children) {
                children.add(child.copy())
            }
        }
    }


    override fun newInstance(): Figure {
        return GroupShape()
    }


    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        // One visibility test on the group's bounds skips all the children at once.
        if (!info.isVisible(this)) {
            return
        }

        for (child in children) {
            child.draw(canvas, paint, info)
        }
    }


    override fun computeBounds(): BoundingBox {
        val count: Int = children.size
        if (count > 0) {
            // Copies the first child's box, so include() below grows the copy and not the box that
            // child returned. An empty group gives BoundingBox().
            val res: BoundingBox = children[0].getBounds().run { BoundingBox(minX, minY, maxX, maxY) }
            var i = 1
            while (i < count) {
                res.include(children[i].getBounds())
                ++i
            }
            res.normalize()
            return res
        } else {
            return BoundingBox()
        }
    }

    override fun getSnapPoints(): Array<SnapPoint> {
        val result: MutableList<SnapPoint> = ArrayList()

        for (child in children) {
            // Fills each child's snapPointCache on first use so that later calls reuse it.
            if (child.snapPointCache == null) {
                child.snapPointCache = child.getSnapPoints()
            }
            for (point in child.snapPointCache!!) {
                result.add(point)
            }
        }
        return result.toTypedArray()
    }

    override fun scale(center: Point2D, sx: Double, sy: Double) {
        for (child in children) {
            child.scale(center, sx, sy)
        }
        clearCache()
    }

    override fun translate(dp: Point2D) {
        for (child in children) {
            child.translate(dp)
        }
        clearCache()
    }

    override fun rotate(center: Point2D, angle: Double) {
        for (child in children) {
            child.rotate(center, angle)
        }
        clearCache()
    }

}
