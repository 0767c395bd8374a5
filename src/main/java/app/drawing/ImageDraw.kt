/*
 * Draws text as a vertical column. Each character gets its own saved canvas state that is moved to
 * its cell and turned 90 degrees, and characters found in CharMetric.METRICS get an extra turn and
 * offset.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Paint

object ImageDraw {
    /**
     * Draws [text] as a vertical column on a canvas already turned so that +x points up the
     * column and +y to its right. Characters go down from [startX], one cell of [height] plus
     * [space] each; the column lies left of [startY] and is [width] wide. Each character is drawn
     * upright, then turned and moved by its CharMetric (offsets in units of [width]).
     */
    fun drawVerticalText(canvas: Canvas, text: String, startX: Float, startY: Float,
                         height: Float, width: Float, space: Float, paint: Paint) {
        val fm = paint.fontMetrics
        // Baseline inside a cell, so the glyph's ascent-to-descent box fills the cell
        val baseline = height * -fm.ascent / (fm.descent - fm.ascent)
        var top = startX
        for (ch in text) {
            val metric = CharMetric.METRICS.firstOrNull { it.character == ch }
            canvas.save()
            canvas.translate(top - baseline, startY - width)
            canvas.rotate(90f)
            if (metric != null) {
                canvas.rotate(metric.rotation)
                canvas.drawText(ch.toString(), metric.offsetX * width, metric.offsetY * width, paint)
            } else {
                canvas.drawText(ch.toString(), 0f, 0f, paint)
            }
            // restore drops this character's turn and move, so the next cell starts from the
            // caller's transform.
            canvas.restore()
            // top shrinks toward -x, which is down the column: height 10 and space 2 place cells
            // at startX, startX - 12 and startX - 24.
            top -= height + space
        }
    }
}
