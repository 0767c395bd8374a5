package app.drawing

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Block instance. Renders the expansion of its BlockDef at the given
 * transform (insertion point + scale + rotation).
 */
class BlockInsert : Figure() {

    /** Resolved block definition. */
    var block: BlockDef? = null

    /** Number of the block definition to look up in the viewport's blocks. */
    var insertIndex: Int = 0

    /** Insertion origin. */
    var origin: Point2D = Point2D()

    /** Horizontal scale factor. */
    var scaleX: Double = 1.0

    /** Vertical scale factor. */
    var scaleY: Double = 1.0

    /** Rotation, degrees. */
    var rotation: Double = 0.0

    /** When set, the expanded children take this insert's pen type. */
    var keepAttributes: Boolean = false

    /** Cached expanded shape list - rebuilt when transform changes. */
    private var cache: ShapeStore? = null

    /** Viewport/page rendering the expanded block, used to choose draw passes. */
    var viewInfo: Viewport? = null
    var layer: Int = 0

    override fun newInstance(): Figure = BlockInsert()

    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is BlockInsert) {
            this.block = src.block
            this.viewInfo = src.viewInfo
            this.insertIndex = src.insertIndex
            // scale and rotate move origin in place, so the copy needs its own point or moving one
            // insert would move the other.
            this.origin = src.origin.copy()
            this.scaleX = src.scaleX
            this.scaleY = src.scaleY
            this.rotation = src.rotation
            this.layer = src.layer
            this.keepAttributes = src.keepAttributes
            // clearCache also nulls block, so the block copied above is dropped and looked up
            // again from viewInfo by insertIndex on the next build.
            clearCache()
        }
    }

    fun attachTo(index: Int, info: Viewport) {
        this.viewInfo = info
        // Clearing drops the resolved block so the new index is used.
        this.insertIndex = index
        clearCache()
    }

    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        if (info.isVisible(this).not())
            return

        // Draw order 0 draws every expanded shape without acceptShape filtering.
        if (info.drawOrder == 0) {
            buildCache()?.also { shapeStore->
                for (shape in shapeStore.shapes) {
                    shape.draw(canvas, paint, info)
                }
            }
            return
        }

        buildCache()?.also { shapeStore->
            // Draw order 2 draws the filled shapes before the bitmaps, other orders the reverse.
            if (info.drawOrder == 2) {
                for (shape in shapeStore.filledShapes) {
                    if(info.acceptShape(shape)) {
                        shape.draw(canvas, paint, info)
                    }
                }
                shapeStore.bitmaps.forEach {
                    if(info.acceptShape(it)) it.draw(canvas, paint, info)
                }
            }else {
                for (node in shapeStore.bitmaps) {
                    if(info.acceptShape(node)) {
                        node.draw(canvas, paint, info)
                    }
                }
                for (shape in shapeStore.filledShapes) {
                    if(info.acceptShape(shape)) {
                        shape.draw(canvas, paint, info)
                    }
                }
            }
            // Bitmaps and filled shapes are left out of this last pass.
            for (shape in shapeStore.shapes) {
                if (info.acceptShape(shape) && shape !is BitmapShape && !shape.hasFill()) {
                    shape.draw(canvas, paint, info)
                }
            }
        }
    }

    override fun computeBounds(): BoundingBox {
        val shapeStore = buildCache() ?: return BoundingBox()
        val children = shapeStore.shapes
        // An empty expansion gives an empty BoundingBox.
        if (children.size > 0) {
            val bb = children[0].getBounds().run { BoundingBox(minX, minY, maxX, maxY) }
            for (i in 1..children.size - 1)
                bb.include(children[i].getBounds())
            return bb
        }
        return BoundingBox()
    }

    /** Snap points come from the expanded block children. */
    override fun getSnapPoints(): Array<SnapPoint> {
        val list = mutableListOf<SnapPoint>()
        buildCache()?.also { shapeStore->
            for (shape in shapeStore.shapes )
                list.addAll(shape.getSnapPoints())
        }
        return list.toTypedArray()
    }

    override fun findSnapPoint(p: Point2D): Point2D? {
        var best: Point2D? = null
        var bestDist = Double.MAX_VALUE
        buildCache()?.also { shapeStore->
            for (shape in shapeStore.shapes ) {
                val sp = shape.findSnapPoint(p) ?: continue
                val d = (sp - p).length()
                // With <=, equal distances go to the later child. The result is null when no child
                // offers a snap point.
                if (d <= bestDist) {
                    bestDist = d
                    best = sp
                }
            }
        }
        return best
    }

    /** Drop the cached expansion and the resolved block. */
    override fun clearCache() {
        super.clearCache()
        cache = null
        block = null
    }

    /** Lazily expand the block + transform every child once. */
    private fun buildCache(): ShapeStore? {
        if (cache == null) {
            // Figure.overrideColor is shared by all figures; it is set here only when a build
            // happens, not on later draws from the cache.
            if((colorMode and 1) == 0) Figure.overrideColor = layer
            if (block == null && viewInfo != null) {
                block = viewInfo!!.blocks.firstOrNull{ it.number == insertIndex }
            }
            val def = block
            // With no definition, cache stays null, so every call repeats the lookup and callers
            // get null.
            if (def != null) {
                val rad = GeometryUtils.toRadians(rotation)
                val out = ShapeStore()
                cache = out
                for (child in def.children) {
                    val clone = child.copy()
                    if (keepAttributes) clone.penType = penType
                    // Scale, then rotate about the block's own zero, then translate, so scaleX and
                    // scaleY act along the block's unrotated axes. A child point (1,0) with scaleX
                    // 2 becomes (2,0), is then rotated by the rotation angle, and is finally moved
                    // by origin.
                    clone.scale(Point2D.ZERO, scaleX, scaleY)
                    clone.rotate(Point2D.ZERO, rad)
                    clone.translate(origin)
                    out.add(clone)
                }
                viewInfo?.also {
                    // Draw order 0 draws the plain list and skips the sort. The sort argument is
                    // true below sort order 3 and reflects it at build time only, until the cache
                    // is cleared.
                    if(it.drawOrder!=0)
                        out.sort(!(it.sortOrder >= 3))
                }
            }
        }
        return cache
    }

    override fun scale(center: Point2D, sx: Double, sy: Double) {
        origin.scaleAround(center, sx, sy)
        // Factors multiply, so scaling by 2 twice gives scaleX 4.
        scaleX *= sx
        scaleY *= sy
        clearCache()
    }

    override fun rotate(center: Point2D, radians: Double) {
        // The argument is in radians, but rotation is kept in degrees.
        rotation = GeometryUtils.normalizeAngle(rotation + Math.toDegrees(radians))
        origin.rotateAround(center, radians)
        clearCache()
    }

    override fun translate(dp: Point2D) {
        origin += dp
        clearCache()
    }
}
