/*
 * Checks how a figure's colour and stroke follow from the shared Viewport and Figure settings. It
 * covers inverting colours close to the paper, monochrome, colours taken from a block insert and
 * the pen width setting. The color helper sets the paper's background and resolves one colour
 * against it.
 */
package app.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorRulesTest {
    private val line = LineShape()
    private val paper = ModelViewport()

    @After
    fun resetSettings() {
        // These settings are shared by every figure and viewport, so each test's changes are
        // undone here and the next test does not inherit them.
        Viewport.invertNearBackground = true
        Viewport.monochrome = true
        Viewport.lineWidth = Viewport.LineWidth.NORMAL
        Viewport.useCustomBackground = false
        Figure.overrideColor = Color.BLACK
    }

    private fun color(c: Int, background: Int): Int {
        paper.drawingBackgroundColor = background
        return line.resolveColor(c, paper)
    }

    @Test
    fun coloursNearTheBackgroundAreInverted() {
        Viewport.monochrome = false
        Viewport.invertNearBackground = true
        // Yellow on white and a dark grey on black both come back as their RGB complements; black
        // on white, green on black and transparent stay as they are.
        assertEquals(0xFF0000FF.toInt(), color(Color.YELLOW, Color.WHITE))
        assertEquals(0xFFDFDFDF.toInt(), color(0xFF202020.toInt(), Color.BLACK))
        assertEquals(Color.BLACK, color(Color.BLACK, Color.WHITE))
        assertEquals(Color.GREEN, color(Color.GREEN, Color.BLACK))
        assertEquals(Color.TRANSPARENT, color(Color.TRANSPARENT, Color.BLACK))

        // The paper is the background colour setting when it is on
        Viewport.useCustomBackground = true
        Viewport.customBackgroundColor = Color.BLACK
        // With the custom background on, red is judged against black instead of the white drawing
        // background and becomes its complement, cyan.
        assertEquals(Color.CYAN, color(Color.RED, Color.WHITE))

        Viewport.useCustomBackground = false
        Viewport.invertNearBackground = false
        assertEquals(Color.YELLOW, color(Color.YELLOW, Color.WHITE))
    }

    @Test
    fun monochromeTurnsColoursBlackOrWhiteAgainstTheBackground() {
        Viewport.invertNearBackground = false
        Viewport.monochrome = true
        // Monochrome gives black on white paper and white on black paper; white on white stays
        // white.
        assertEquals(Color.BLACK, color(Color.RED, Color.WHITE))
        assertEquals(Color.WHITE, color(Color.RED, Color.BLACK))
        assertEquals(Color.WHITE, color(Color.WHITE, Color.WHITE))

        // Inversion runs first: a grey just brighter than a grey paper turns darker than it
        assertEquals(Color.WHITE, color(0xFF909090.toInt(), 0xFF808080.toInt()))
        Viewport.invertNearBackground = true
        assertEquals(Color.BLACK, color(0xFF909090.toInt(), 0xFF808080.toInt()))

        Viewport.monochrome = false
        assertEquals(Color.RED, color(Color.RED, Color.WHITE))
    }

    @Test
    fun byBlockShapesTakeTheColourOfTheirInsert() {
        Viewport.monochrome = false
        Viewport.invertNearBackground = false
        val def = BlockDef(1)
        def.children.add(LineShape().apply { end = Point2D(1.0, 1.0); strokeColor = Color.BLUE; colorMode = 1 })
        paper.blocks.add(def)
        // The child line has colorMode 1, so when drawn through the insert it takes the insert's
        // red; resolved on its own it stays blue.
        val insert = BlockInsert().apply { attachTo(1, paper); layer = Color.RED }
        val paint = Paint()
        insert.draw(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), paint, paper)
        assertEquals(Color.RED, paint.color)
        assertEquals(Color.BLUE, LineShape().resolveColor(Color.BLUE, paper))
    }

    @Test
    fun thePenWidthSettingScalesTheStroke() {
        val paint = Paint()
        val widths = Viewport.LineWidth.values().map {
            Viewport.lineWidth = it
            line.applyPaint(paint, Color.BLACK, 2f, floatArrayOf(1f, 1f), paper)
            paint.strokeWidth
        }
        // A 2-pixel pen across the LineWidth values in declaration order gives 0, 1, 2 and 4.
        assertEquals(listOf(0f, 1f, 2f, 4f), widths)
        assertEquals(Paint.Style.STROKE, paint.style)
    }
}
