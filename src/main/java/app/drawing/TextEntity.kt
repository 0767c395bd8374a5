/*
 * Draws a text figure as a vertical column or as wrapped horizontal lines. Vertical text is
 * rotated about its screen anchor and passed to ImageDraw.drawVerticalText. Horizontal text is
 * laid out twice with StaticLayout: the first pass finds the widest line, and the second, at that
 * width, lets alignment2 align the lines. The block is then placed using alignment % 3 for the
 * column and alignment / 3 for the row. computeBounds repeats the layout without the screen
 * factor, and scale recomputes boxWidth.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin

/**
 * Text element, drawn either vertically or horizontally wrapped in a box
 * of [boxWidth] mm.
 */
class TextEntity : SingleText() {


    /**
     * The skew is the negative tangent of this angle, so 15 gives a textSkewX of about -0.268.
     */
    var slantAngle: Double = 0.0 /** 文字列全体の傾き角度（度） */
    var alignment2: Int = 0 // line alignment inside the box
    /**
     * When this is zero, both draw and computeBounds wrap against the measured text width instead.
     */
    var boxWidth: Double = 10.0

    override fun newInstance(): Figure = TextEntity()

    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is TextEntity) {
            this.boxWidth = src.boxWidth
            this.slantAngle = src.slantAngle
            this.alignment2 = src.alignment2
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        val screen = info.toScreen(origin)
        paint.color = resolveColor(color, info)
        paint.strokeWidth = 0f
        // The paint size is fontSize times 3.7795275590551185, so a fontSize of 5 gives about
        // 18.9.
        paint.textSize = (fontSize * 3.7795275590551185).toFloat()
        paint.textScaleX = scaleX.toFloat()
        paint.style = Paint.Style.FILL
        paint.pathEffect=null
        // letterSpacing is measured in ems, so charSpacing 1 at fontSize 5 gives 0.2.
        paint.letterSpacing=(charSpacing / fontSize).toFloat()
        paint.textSkewX = -kotlin.math.tan(GeometryUtils.toRadians(slantAngle)).toFloat()

        val fm: Paint.FontMetrics = paint.fontMetrics

        // Text of size 3 or smaller is not drawn at all, and this save pairs with the restore
        // after both branches.
        if(paint.textSize>3f) {
            canvas.save()

            if (vertical) {
                val x = screen.x
                val y = screen.y
                var textY = y - fm.descent

                // The row, alignment / 3, lowers the start by half or by all of the
                // ascent-to-descent height.
                when (alignment / 3) {
                    1 -> textY += (fm.descent - fm.ascent) / 2f
                    2 -> textY += (fm.descent - fm.ascent)
                }

                val hei = (scaleX * fontSize * 3.7795275590551185).toFloat()
                val wid = (fontSize * 3.7795275590551185).toFloat()
                val space = (charSpacing * 3.7795275590551185).toFloat()
                // Rotating by -(angle + 90) degrees about the anchor orients the column before it
                // is drawn.
                canvas.rotate(-(angle.toFloat() + 90f), x, y)
                ImageDraw.drawVerticalText(
                    canvas = canvas,
                    text = text,
                    startX = x,
                    startY = textY + wid,
                    height = hei,
                    width = wid,
                    space = space,
                    paint = paint
                )
            } else {
                val x0 = screen.x
                val y0 = screen.y
                // For example, boxWidth 10 gives ceil(37.79...) = 38, and a zero result falls back
                // to the measured text width.
                val w = ceil(boxWidth * 3.7795275590551185).toInt().let{ if (it == 0) ceil(paint.measureText(text).toDouble()).toInt() else it }

                // StaticLayout takes a TextPaint, so the settings of paint are repeated on it.
                val pain2 = TextPaint()
                pain2.color = resolveColor(color, info)
                pain2.strokeWidth = 0f
                pain2.textSize = (fontSize * 3.7795275590551185).toFloat()
                pain2.textScaleX = scaleX.toFloat()
                pain2.style = Paint.Style.FILL
                pain2.pathEffect=null
                pain2.letterSpacing=(charSpacing / fontSize).toFloat()
                pain2.textSkewX = -kotlin.math.tan(GeometryUtils.toRadians(slantAngle)).toFloat()

                // The line spacing multiplier is 1.67 divided by the font's top-to-bottom height
                // per unit of text size, so a ratio of 1.17 gives about 1.43.
                val glF: Float = abs(
                    1.67f/ (
                            (paint.fontMetrics.run{bottom-top}) / paint.textSize
                            )
                )

                var maxW = 0f

                // This pass only measures: lines wrap at twice w, and the widest line sets maxW.
                val sl = StaticLayout(text, pain2, w*2, Layout.Alignment.ALIGN_NORMAL, glF, 0f, true)
                if(sl.lineCount>0) {
                    for (line in 0 until sl.lineCount) {
                        maxW = max(maxW, sl.getLineWidth(line))
                    }
                }

                // Laying out again at the widest line's width lets ALIGN_CENTER or ALIGN_OPPOSITE
                // shift shorter lines within the block.
                val slt = StaticLayout(text, pain2, ceil(maxW.toDouble()).toInt(), when(alignment2%3){ //0:左揃え, 2:右揃え, 1:中央揃え.
                        1    -> Layout.Alignment.ALIGN_CENTER
                        2    -> Layout.Alignment.ALIGN_OPPOSITE
                        else -> Layout.Alignment.ALIGN_NORMAL
                    }, glF, 0f, true)

                // The column comes from alignment % 3, so a maxW of 40 with centring starts at x0
                // - 20.
                val x = when(alignment%3){
                    1    -> { x0 - (maxW / 2f) } // CENTER
                    2    -> { x0 - maxW } // RIGHT
                    else -> x0  // LEFT
                }

                // Row 0 puts the block above the anchor, row 1 centres it on the anchor, and any
                // other row hangs it below.
                val y = when(alignment/3){
                    0    -> y0 - slt.height
                    1    -> y0 - (slt.height / 2)
                    else -> y0
                }

                val angle = angle
                if(angle!=0.0)
                    // Because the rotation comes before translate, the offset to x, y is applied
                    // in the rotated frame about the anchor.
                    canvas.rotate(-angle.toFloat(), x0, y0)
                canvas.translate(x, y)
                slt.draw(canvas)

            }

            canvas.restore()
        }

    }

    /**
     * Works in drawing units: textSize is fontSize without the 3.7795275590551185 factor, and
     * origin is used directly rather than converted to screen coordinates.
     */
    override fun computeBounds(): BoundingBox {
        val pain = TextPaint()

        val ScreenPoint = PointF(origin.x.toFloat(), origin.y.toFloat())

        pain.textSize = fontSize.toFloat()
        pain.textScaleX = scaleX.toFloat()
        pain.letterSpacing = (charSpacing / fontSize).toFloat()
        pain.textSkewX = -Math.tan(GeometryUtils.toRadians(slantAngle)).toFloat()

        val fm: Paint.FontMetrics = pain.fontMetrics

        var x0 = ScreenPoint.x
        var y0 = ScreenPoint.y
        // Here boxWidth is truncated, whereas draw rounds it up.
        val w = boxWidth.toInt().let{ if (it == 0) pain.measureText(text).toInt() else it }

        pain.textSize = fontSize.toFloat()
        pain.textScaleX = scaleX.toFloat()
        pain.letterSpacing = (charSpacing / fontSize).toFloat()
        pain.textSkewX = -kotlin.math.tan(GeometryUtils.toRadians(slantAngle)).toFloat()

        val sl = StaticLayout(
            text, pain, w*2, Layout.Alignment.ALIGN_NORMAL,
            abs(
                1.67f/ (
                        (fm.run{bottom-top}) / pain.textSize
                        )
            ), 0f, true
        )
        var maxW = 0f
        if(sl.lineCount>0) {
            for (line in 0 until sl.lineCount) {
                maxW = max(maxW, sl.getLineWidth(line))
            }
        }

        val slt = StaticLayout(text, pain, ceil(maxW.toDouble()).toInt(), when(alignment2%3){ //0:左揃え, 2:右揃え, 1:中央揃え.
            1    -> Layout.Alignment.ALIGN_CENTER
            2    -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        },
            abs(
                1.67f/ (
                        (fm.run{bottom-top}) / pain.textSize
                    )
                ),
            0f,
            true
        )
        x0 = when(alignment%3){
            1    -> { x0 - (maxW / 2f) } // CENTER
            2    -> { x0 - maxW } // RIGHT
            else -> x0  // LEFT
        }
        // Offsets are added here where draw subtracts them, and h below is negative, so row 0
        // gives a box running from origin.y to origin.y plus the layout height.
        y0 = when(alignment/3){
            0 -> y0 + slt.height
            1 -> y0 + (slt.height / 2)
            else -> y0
        }

        var h = -slt.height.toFloat()
        if (vertical) {
            // The column draw lays out: down from origin, a cell of scaleX * fontSize plus
            // charSpacing per character, fontSize wide, moved across by draw's textY shift.
            x0 = ScreenPoint.x - fm.descent + when (alignment / 3) {
                1 -> (fm.descent - fm.ascent) / 2f
                2 -> fm.descent - fm.ascent
                else -> 0f
            }
            y0 = ScreenPoint.y
            maxW = fontSize.toFloat()
            h = -verticalLength().toFloat()
        }
        // These are the four corners of the unrotated box, and each is turned about origin by
        // angle before BoundingBox is built from them.
        val t1 = Point2D(x0.toDouble(), (y0+h).toDouble())
        val t2 = Point2D((x0+maxW).toDouble(), (y0+h).toDouble())
        val t3 = Point2D(x0.toDouble(), y0.toDouble())
        val t4 = Point2D((x0+maxW).toDouble(), y0.toDouble())
        val rad = GeometryUtils.toRadians(angle)
        t1.rotateAround(origin, rad)
        t2.rotateAround(origin, rad)
        t3.rotateAround(origin, rad)
        t4.rotateAround(origin, rad)
        return BoundingBox(t1,t2,t3,t4)
    }

    override fun scale(center: Point2D, sx: Double, sy: Double) {
        super.scale(center, sx, sy)
        val a = GeometryUtils.toRadians(angle)
        // boxWidth is split along the text angle into a sine part (ox) and a cosine part (oy), and
        // the cosine part is scaled by sx and the sine part by sy. For example, angle 0 gives
        // boxWidth * |sx|, and 90 degrees gives about boxWidth * |sy|.
        var ox = 0.0;var oy = boxWidth
        if(a!=0.0){
            val c = cos(a)
            val s = sin(a)
            ox = oy * s
            oy = oy * c
        }
        boxWidth = hypot(oy*sx,ox*sy)
    }




}
