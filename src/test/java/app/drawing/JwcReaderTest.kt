/*
 * Writes a small JWC drawing byte by byte with LeOut and checks what loading produces. It loads
 * once from a file and once from a content stream that returns short reads. assertPlan holds the
 * shared expectations, so both paths must yield the same shapes, colours, layers, scale and paper
 * size. Two more tests change only the fingerprint.
 */
package app.drawing

import android.graphics.Color
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class JwcReaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Two lines, a circle, an arc, a text and a point in CadLoader's layout, on an A3 sheet 420 units wide;
     * group 2's scale is 1/50, or 1/200 in the hidden format.
     */
    private fun jwc(fingerprint: String = "a.f.m...............") = LeOut().apply {
        text("jw_cad(c)data......."); text(fingerprint); zeros(160)
        // The header numbers are joined with spaces and padded with zero bytes to fill a 200-byte
        // field.
        text((listOf(2, 2, 1, 1, 0, 0, 0, 0, 0, "1.0", 3, 32, 0, 0, "0.0", "0.0") + List(14) { 0 } + 420).joinToString(" ", postfix = " "), 200)
        zeros(200); text("0:0 1:0 ", 200); zeros(909)
        i16(0, 3, *IntArray(9)); i16(0, 20, *IntArray(9)); i16(0, 40, *IntArray(9)); i16(0, 5, *IntArray(9))
        // Group scales are floats under the default fingerprint and 16-bit integers under the
        // other one; group 2 holds 50 or 200.
        if (fingerprint == "a...m...............") i16(1, 1, 200, *IntArray(13) { 1 }) else f32(1f, 1f, 50f, *FloatArray(13) { 1f })
        zeros(16 + 256)
        // Show flags: group 1 and layer 5 are written as 0, and assertPlan expects both to be
        // hidden.
        i8(1, 0, *IntArray(14) { 1 }); i8(1, 1, 1, 1, 1, 0, *IntArray(250) { 1 })
        zeros(16)
        f32(0f, 0f, 100f, 0f); i8(0, 3, 0x21, 0, 0, 0)
        f32(0f, 10f, 100f, 10f); i8(2, 7, 1, 0, 0, 0)
        f32(50f, 50f, 10f); i16(10000); i32(0, 0, 0); i8(0, 1, 2, 0, 0, 0)
        // The middle integer, 90 * 65536, is read back as a 90-degree sweep.
        f32(0f, 0f, 20f); i16(10000); i32(0, 90 * 65536, 0); i8(0, 4, 3, 0, 0, 0)
        f32(10f, 20f, 20f, 20f); i16(0, 0); i8(1, 4, 0x20, 0)
        text("ABC", 16)
        f32(5f, 5f); i8(5, 2, 0, 0)
        // 0x21 empty 8-byte names come first, so layer 0x21 is named walls; the group names below
        // are 16 bytes each, which puts plan at group 2.
        zeros(0x21 * 8); text("walls", 8); zeros((255 - 0x21) * 8)
        zeros(2 * 16); text("plan", 16); zeros(13 * 16)
    }.out.toByteArray()

    @Test
    fun readsShapesLayersAndColoursAndInstallsTheLayerViewport() {
        assertPlan(loadDrawing(tmp.newFile("plan.jwc").apply { writeBytes(jwc()) }).first)
    }

    private fun assertPlan(doc: CadDocument) {
        val shapes = doc.shapes.shapes
        assertEquals(listOf("LineShape", "LineShape", "EllipseShape", "EllipseArcShape", "TextEntity", "CircleShape"),
            shapes.map { it.javaClass.simpleName })
        assertEquals(listOf(0x21, 1, 2, 3, 4, 5), shapes.map { it.penType })
        val line = shapes[0] as LineShape
        // The line written from (0, 0) to (100, 0) comes back shifted by half of the 420 by 297
        // sheet.
        assertEquals(listOf(-210.0, -148.5, -110.0, -148.5), listOf(line.start.x, line.start.y, line.end.x, line.end.y))
        assertEquals(Color.GREEN, line.strokeColor)
        val special = shapes[1] as LineShape
        assertArrayEquals(floatArrayOf(1.25f, 1.25f), special.dashPattern, 0f)
        assertTrue(special.auxiliaryLine)
        val circle = shapes[2] as EllipseShape
        assertEquals(listOf(10.0, 1.0, Color.CYAN.toDouble()), listOf(circle.radius, circle.aspectRatio, circle.penColor.toDouble()))
        val arc = shapes[3] as EllipseArcShape
        assertEquals(listOf(20.0, 0.0, 90.0), listOf(arc.radius, arc.startAngle, arc.sweepAngle))
        val text = shapes[4] as TextEntity
        assertEquals(listOf("ABC", true, 4.0, Color.GREEN), listOf(text.text, text.vertical, text.fontSize, text.color))
        assertEquals(Color.BLACK, (shapes[5] as CircleShape).colorIndex)

        val layers = doc.viewport as JwcViewport
        assertEquals(listOf("walls", "plan"), listOf(layers.layers[0x21].name, layers.layerGroups[2].name))
        assertEquals(listOf(false, false), listOf(layers.layerGroups[1].show, layers.layers[5].show))
        // Group 2's scale of 50 gives 1 / 50 = 0.02.
        assertEquals(0.02, layers.getScale(), 1e-12)
        assertEquals(Size2D(420.0, 297.0), layers.paperSize)
    }

    /** Gives at most 100 bytes a read and skip, as a pipe may, and tells whether it was closed. */
    private class ShortReads(bytes: ByteArray) : ByteArrayInputStream(bytes) {
        var closed = false
        /**
         * Each read and skip is capped at 100 bytes and nothing is reported as available, so the
         * loader must keep reading until it has every byte it asked for.
         */
        override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 100))
        override fun skip(n: Long) = super.skip(minOf(n, 100L))
        override fun available() = 0
        override fun close() { closed = true }
    }

    @Test
    fun readsTheSameDrawingFromAStreamOfShortReadsAndClosesIt() {
        val uri = Uri.parse("content://drawings/plan.jwc")
        val stream = ShortReads(jwc())
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, stream)
        val doc = CadDocument(RuntimeEnvironment.getApplication(), uri)
        CadLoader().load(doc)
        assertPlan(doc)
        assertTrue(stream.closed)
    }

    @Test
    fun hiddenFormatReadsAGroupScaleOver127() {
        val doc = loadDrawing(tmp.newFile("plan.jwc").apply { writeBytes(jwc("a...m...............")) }).first
        // The hidden format's 16-bit scale of 200 for group 2 gives 1 / 200 = 0.005.
        assertEquals(0.005, doc.viewport.getScale(), 1e-12)
    }

    @Test
    fun aFileWithAnotherFingerprintIsNotRead() {
        val doc = loadDrawing(tmp.newFile("plan.jwc").apply { writeBytes(jwc("b.f.m...............")) }).first
        // An unknown fingerprint leaves the default viewport in place, because nothing was read.
        assertTrue(doc.viewport is DefaultViewport)
    }
}
