package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import app.graphics.ColorTools

/**
 * Base class for all drawable figure entities.
 *
 * Carries the common state (pen type, auxiliary line mark, colour mode, caches and snap points)
 * and the entity contract (factory, draw, translate, rotate, scale).
 */
abstract class Figure {

    /** Pen type index. */
    var penType: Int = 0

    /** Whether this entity is drawn as an auxiliary line, which can be hidden. */
    var auxiliaryLine: Boolean = false

    /** Bit flags; bit 0 makes the entity draw in [overrideColor]. */
    var colorMode: Int = 0

    var cachedBounds: BoundingBox? = null
    var snapPointCache: Array<SnapPoint>? = null

    /** Factory: returns a new blank instance of the same concrete type. */
    abstract fun newInstance(): Figure

    /** Copy method: creates a new element and copies properties from [this]. */
    open fun copy(): Figure {
        // newInstance keeps the concrete type. cachedBounds and snapPointCache are not copied, so the
        // copy recomputes them.
        val copied = this.newInstance()
        copied.copyFrom(this)
        return copied
    }

    /** Resolves the colour to draw with, according to the flags and the viewport's colour modes. */
    fun resolveColor(color: Int, info: Viewport): Int {
        var result = color
        // Bit 0 replaces the given colour before the viewport modes below are applied.
        if ((this.colorMode and 1) == 1) {
            result = overrideColor
        }
        // A fully transparent colour skips inversion and monochrome and is returned unchanged.
        if (Color.alpha(result) > 0) {
            // Colours too close to the background are inverted
            if (Viewport.invertNearBackground &&
                Math.abs(ColorTools.brightness(info.backgroundColor) - ColorTools.brightness(result)) < 320
            ) {
                // XOR flips RGB and keeps alpha, for example 0xFF202020 becomes 0xFFDFDFDF.
                result = result xor 0xffffff
            }
            // Only black or white, depending on the background brightness
            if (Viewport.monochrome) {
                // Runs after inversion, so it compares the possibly inverted colour.
                val background = ColorTools.brightness(info.backgroundColor)
                val foreground = ColorTools.brightness(result)
                if (background > foreground) {
                    return 0xFF000000.toInt()
                }
                if (background < foreground) {
                    // -1 is opaque white, 0xFFFFFFFF. When the brightness values are equal the
                    // colour is kept.
                    result = -1
                }
            }
        }
        return result
    }

    /** Copy method: copies this entity's properties from [src]. Subclasses should call super.copyFrom(src). */
    open fun copyFrom(src: Figure) {
        this.penType = src.penType
        this.auxiliaryLine = src.auxiliaryLine
        this.colorMode = src.colorMode
    }

    /** Returns the bounds, computing and caching them when needed. */
    fun getBounds(): BoundingBox {
        // Computed lazily. Callers must call clearCache() after changing geometry or this box goes
        // stale. The cached instance itself is returned.
        if (cachedBounds == null) {
            cachedBounds = computeBounds()
        }
        return cachedBounds!!
    }

    open fun clearCache() {
        cachedBounds = null
        snapPointCache = null
    }

    /**
     * Figures that are not Fillable always report false.
     */
    fun hasFill(): Boolean = this is Fillable && Color.alpha(this.getColor()) != 0

    /** Sets up [paint] for stroking with the given colour, width and optional dash pattern. */
    fun applyPaint(paint: Paint, color: Int, width: Float, dashes: FloatArray?, info: Viewport) {
        paint.setColor(resolveColor(color, info))
        paint.setStyle(Paint.Style.STROKE)
        var strokeWidth = width
        // Depends on enum declaration order. Ordinal 0 gives Android's hairline width 0, 1 halves,
        // 3 doubles, and any other ordinal keeps the width.
        when (Viewport.lineWidth.ordinal) {
            0 -> strokeWidth = 0.0f
            1 -> strokeWidth *= 0.5f
            3 -> strokeWidth *= 2.0f
        }
        paint.setStrokeWidth(strokeWidth)
        // Clearing the effect stops a dash pattern left on a reused paint from carrying over.
        if (dashes != null) {
            paint.setPathEffect(DashPathEffect(dashes, 0.0f))
        } else {
            paint.setPathEffect(null)
        }
    }

    abstract fun draw(canvas: Canvas, paint: Paint, info: Viewport)

    abstract fun computeBounds(): BoundingBox

    /** Returns the snap points for this entity. */
    open fun getSnapPoints(): Array<SnapPoint> = emptyArray()

    /** Returns the nearest snappable point on this entity from the given point. Returns null if none is suitable. */
    open fun findSnapPoint(p: Point2D): Point2D? = null

    abstract fun scale(p: Point2D, sx: Double, sy: Double)

    /** Moves this entity by the given offset. */
    abstract fun translate(p: Point2D)

    /** Rotates this entity about the given point. */
    abstract fun rotate(p: Point2D, angle: Double)

    /**
     * overrideColor is shared by every figure.
     */
    companion object {
        /** Colour used when bit 0 of [colorMode] is set. */
        @JvmField
        var overrideColor: Int = 0xFF000000.toInt()
    }
}
