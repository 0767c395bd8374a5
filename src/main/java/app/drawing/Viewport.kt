/*
 * Abstract base that maps drawing coordinates to screen pixels. A point is shifted by origin, its
 * y is flipped, and the result is multiplied by a fixed factor; toWorld reverses these steps.
 * Subclasses supply the scale, the shape filtering and the layer settings. The companion holds
 * display options that every viewport shares, and backgroundColor picks the shared custom colour
 * over the drawing's own colour only when useCustomBackground is set.
 */
package app.drawing

import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import com.fenverex.jw_cadviewer.MainActivity

abstract class Viewport {
    var sortOrder           : Int = 0
    var drawOrder           : Int = 0
    /**
     * With the default 297x210 paper, the origin starts at (148.5, 105).
     * Changing the paper always recentres the origin, which discards any origin set earlier.
     */
    var paperSize           : Size2D = Size2D(297.0,210.0)        // Default paper is A4 (297x210mm)
        set(size) { field = size; origin = Point2D(size.width / 2, size.height / 2) }
    /**
     * Set from the default paper directly, because the paperSize setter does not run for its own
     * initial value.
     */
    var origin              : Point2D = Point2D(paperSize.width/2.0, paperSize.height/2.0)     // Center!
    var drawingBackgroundColor : Int = Color.WHITE
    var blocks              : ArrayList<BlockDef> = arrayListOf()

    var viewBounds          : BoundingBox = BoundingBox(0.0,0.0,0.0,0.0)

    abstract fun getScale() : Double
    abstract fun acceptShape(shape : Figure) : Boolean
    abstract fun openLayerSettings(activity : MainActivity)
    abstract fun applyLayerSettings(data : Intent)

    fun toScreen(p: Point2D): PointF {
        // y is negated so that drawing y grows upward on screen; with origin (148.5,105), the
        // point (0,10) becomes (148.5,95) before scaling.
        return toPixels(Point2D(p.x + origin.x, -p.y + origin.y))
    }

    fun toScreenInto(src: Point2D, dst: PointF) {
        // Same mapping as toScreen, but writes into dst instead of allocating a new PointF.
        dst.set((((src.x + origin.x) * 3.7795275590551185).toFloat()), (((-src.y + origin.y) * 3.7795275590551185).toFloat()))
    }

    fun toPixels(p: Point2D) : PointF {
        return PointF((p.x * 3.7795275590551185).toFloat(), (p.y * 3.7795275590551185).toFloat())
    }

    fun toWorld(p: PointF): Point2D {
        // Reverses toScreen: divides by the factor, subtracts origin, then negates y.
        return (Point2D((p.x.toDouble() / 3.7795275590551185) - this.origin.x, -((p.y.toDouble() / 3.7795275590551185) - this.origin.y)))
    }

    fun isVisible(s: Figure): Boolean {
        val bounds = s.getBounds()
        // Tests overlap on both axes; boxes that only touch at an edge still count as visible.
        return !(viewBounds.maxY < bounds.minY || viewBounds.minY > bounds.maxY) && !(viewBounds.minX > bounds.maxX || viewBounds.maxX < bounds.minX)
    }

    val backgroundColor: Int
        get() = if (useCustomBackground) customBackgroundColor else drawingBackgroundColor

    companion object {
        var lineWidth       = LineWidth.NORMAL
        var monochrome      = true
        var invertNearBackground = true
        var hideAuxiliaryLines = false
        var charsetName     = "Shift_JIS"
        var customBackgroundColor = Color.WHITE
        var scrollUseBitmap = false
        var useCustomBackground = false
        var zoomWithVolumeKey = false
        var grayOutsidePaper = false
    }

    enum class LineWidth {
        THINNEST,
        THIN,
        NORMAL,
        THICK
    }
}
