/*
 * Feeds small hand-written DXF files to loadDrawing and checks the shapes, layers, blocks and
 * paper that come out. Each test writes group-code and value pairs into a temporary file, reads
 * the document back and compares shape classes, colours and coordinates. Coordinates are checked
 * after loading, when the drawing has already been moved so the paper's centre sits at (0, 0).
 */
package app.dxf

import android.graphics.Color
import app.drawing.EllipseArcShape
import app.drawing.BlockDef
import app.drawing.EllipseShape
import app.drawing.LineShape
import app.drawing.Polyline
import app.drawing.SingleText
import app.drawing.Size2D
import app.drawing.loadDrawing
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DxfReaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Tags alternate group code and value; joinToString puts each on its own line with a final
     * newline, and first picks the document out of the returned pair.
     */
    private fun load(vararg tags: Any) =
        loadDrawing(tmp.newFile("d.dxf").apply { writeText(tags.joinToString("\n", postfix = "\n")) }).first

    @Test
    fun readsLimitsTablesBlocksAndEntitiesAndCentresThePaper() {
        val doc = load(
            0, "SECTION", 2, "HEADER", 9, "\$LIMMIN", 10, 0, 20, 0, 9, "\$LIMMAX", 10, 200, 20, 100, 0, "ENDSEC",
            0, "SECTION", 2, "TABLES", 0, "TABLE", 2, "LTYPE", 0, "LTYPE", 2, "DASHED", 73, 2, 49, 5.0, 49, -2.5,
            0, "LTYPE", 2, "CONTINUOUS", 73, 0, 0, "ENDTAB",
            0, "TABLE", 2, "LAYER", 0, "LAYER", 2, "0", 62, 7, 0, "LAYER", 2, "A", 62, 1, 6, "DASHED", 0, "ENDTAB", 0, "ENDSEC",
            0, "SECTION", 2, "BLOCKS", 0, "BLOCK", 8, "0", 2, "door", 10, 0, 20, 0,
            0, "LINE", 8, "0", 10, 0, 20, 0, 11, 10, 21, 0, 0, "ENDBLK", 0, "ENDSEC",
            0, "SECTION", 2, "ENTITIES",
            0, "LINE", 8, "A", 6, "DASHED", 10, 0, 20, 0, 11, 100, 21, 0,
            0, "CIRCLE", 8, "A", 62, 3, 10, 50, 20, 50, 40, 10,
            0, "ARC", 8, "0", 10, 0, 20, 0, 40, 20, 50, 350, 51, 10,
            0, "TEXT", 8, "A", 62, 5, 10, 5, 20, 5, 40, 2.5, 1, "Hello",
            0, "LWPOLYLINE", 8, "A", 90, 3, 70, 1, 10, 0, 20, 0, 10, 10, 20, 0, 10, 10, 20, 10,
            0, "INSERT", 8, "A", 2, "door", 10, 100, 20, 50, 41, 2, 42, 2,
            0, "ENDSEC", 0, "EOF")

        // The limits 0..200 by 0..100 centre on (100, 50), so every point moves by (-100, -50):
        // the line from (0, 0) to (100, 0) becomes (-100, -50) to (0, -50).
        val shapes = doc.shapes.shapes
        assertEquals(listOf("LineShape", "EllipseShape", "EllipseArcShape", "SingleText", "Polyline", "BlockInsert"),
            shapes.map { it.javaClass.simpleName })
        // penType matches the layer's place in the LAYER table: the arc on layer "0" gets 0,
        // everything on "A" gets 1.
        assertEquals(listOf(1, 1, 0, 1, 1, 1), shapes.map { it.penType })
        val line = shapes[0] as LineShape
        assertEquals(listOf(-100.0, -50.0, 0.0, -50.0), listOf(line.start.x, line.start.y, line.end.x, line.end.y))
        // The line has no colour code 62, so it takes layer A's colour number 1, red; its DASHED
        // linetype gives dash 5 and gap 2.5, the negative length turned positive.
        assertEquals(Color.RED, line.strokeColor)
        assertArrayEquals(floatArrayOf(5f, 2.5f), line.dashPattern, 0f)
        val circle = shapes[1] as EllipseShape
        assertEquals(listOf(-50.0, 0.0, 10.0), listOf(circle.center.x, circle.center.y, circle.radius))
        // The circle's own colour number 3 overrides the layer's and reads as green.
        assertEquals(Color.GREEN, circle.penColor)
        val arc = shapes[2] as EllipseArcShape
        // Codes 50 and 51 are start and end angle; from 350 to 10 counter-clockwise passes 0, a
        // sweep of 20.
        assertEquals(listOf(350.0, 20.0), listOf(arc.startAngle, arc.sweepAngle))
        val text = shapes[3] as SingleText
        assertEquals(listOf("Hello", Color.BLUE, -95.0, -45.0), listOf(text.text, text.color, text.origin.x, text.origin.y))
        val pline = shapes[4] as Polyline
        assertEquals(listOf(-100.0, -50.0, -90.0, -50.0, -90.0, -40.0), pline.points.flatMap { listOf(it.x, it.y) })
        // Flag 1 in code 70 closes the polyline, and its colour comes from layer A.
        assertEquals(listOf(true, Color.RED), listOf(pline.closed, pline.strokeColor))
        val insert = shapes[5].getBounds()
        assertEquals(listOf(0.0, 20.0), listOf(insert.minX, insert.maxX))

        val filter = doc.viewport as DxfViewport
        assertEquals(listOf("0", "A"), filter.layers.map { it.name })
        // colorMode is checked on the block's line, which sets no colour of its own.
        assertEquals(1, filter.blocks[0].children[0].colorMode)
        assertEquals(Size2D(200.0, 100.0), filter.paperSize)
    }

    @Test
    fun mtextKeepsASinglePercentSign() {
        val doc = load(0, "SECTION", 2, "ENTITIES", 0, "MTEXT", 10, 0, 20, 0, 40, 2.5, 1, "5% off", 0, "ENDSEC", 0, "EOF")
        // The single % in the MTEXT value must come through as it is.
        assertEquals("5% off", (doc.shapes.shapes[0] as SingleText).text)
    }

    @Test
    fun lwpolylineWithLinetypeBitStaysClosed() {
        val doc = load(0, "SECTION", 2, "ENTITIES", 0, "LWPOLYLINE", 90, 3, 70, 129,
            10, 0, 20, 0, 10, 10, 20, 0, 10, 10, 20, 10, 0, "ENDSEC", 0, "EOF")
        // Flag 129 sets the closed bit 1 together with bit 128, and the polyline must still read
        // as closed.
        assertEquals(true, (doc.shapes.shapes[0] as Polyline).closed)
    }

    @Test
    fun withoutLimitsThePaperIsCentredOnTheShapesBounds() {
        val doc = load(0, "SECTION", 2, "ENTITIES", 0, "LINE", 10, 0, 20, 0, 11, 100, 21, 0,
            0, "LINE", 10, 0, 20, 0, 11, 0, 21, 50, 0, "ENDSEC", 0, "EOF")
        val line = doc.shapes.shapes[0] as LineShape
        // Without $LIMMIN and $LIMMAX the paper is the shapes' box, 0..100 by 0..50, centred at
        // (50, 25), so the first line moves from (0, 0)-(100, 0) to (-50, -25)-(50, -25).
        assertEquals(listOf(-50.0, -25.0, 50.0, -25.0), listOf(line.start.x, line.start.y, line.end.x, line.end.y))
        assertEquals(Size2D(100.0, 50.0), doc.viewport.paperSize)
    }
}
