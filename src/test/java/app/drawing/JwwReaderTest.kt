/*
 * Builds JWW drawings in memory with LeOut, loads them through loadDrawing and checks the shapes,
 * colours, layer names, scale, paper and embedded image that come back. It also checks the
 * failures for a bad signature, an image named outside the cache folder and a wrong file
 * extension. jww writes the header, tables and shape records in reading order, so every field must
 * stay in step with the reader's layout.
 */
package app.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import com.fenverex.jw_cadviewer.MfcArchive
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JwwReaderTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val cacheDir = RuntimeEnvironment.getApplication().cacheDir

    /** A version-700 JWW file in DrawingDocument/MfcArchive's layout; pen i has colour (10i, 20i, 30i). */
    private fun jww(memo: String, shapes: Boolean, images: List<Pair<String, ByteArray>>) = LeOut().apply {
        text("JwwData."); i32(700); cstr(memo); i32(3, 1)
        // All 16 groups get a scale of 1.0 except group 1, whose 100.0 later gives the viewport
        // scale 0.01.
        repeat(16) { g -> i32(1, 0); f64(if (g == 1) 100.0 else 1.0); i32(0); repeat(16) { i32(1, 0) } }
        zeros(56 + 20 + 4 + 24 + 8 + 4 + 40)
        // Layer names run group by group, so entry 0x12 is layer 2 of group 1, named walls; the
        // group names follow, with plan at group 1.
        repeat(256) { cstr(if (it == 0x12) "walls" else "") }
        repeat(16) { cstr(if (it == 1) "plan" else "") }
        // dimension, offset, mode, zoom, zoom jumps, text background, fukusen
        zeros(28 + 16 + 4 + 48 + 224 + 56 + 88)
        // Pen i gets colour (10i, 20i, 30i), so pen 2 gives rgb(20, 40, 60) and pen 0 gives black,
        // which becomes the background.
        for (i in 0..9) { i8(10 * i, 20 * i, 30 * i, 0); i32(1) }
        // print pens, line styles, random line styles, unused ints, eye settings (223, 225, 230),
        // the 420 colour and width tables, curves
        zeros(160 + 128 + 100 + 64 + 48 + 60 + 32 + 8 + 257 * 8 + 257 * 17 + 33 * 16 + 33 * 85 + 280 + 52 + 48)
        val ids = HashMap<String, Int>()
        var next = 1
        fun obj(name: String, style: Int, pen: Int, layer: Int, group: Int) {
            val id = ids[name]
            // The first use of a class name writes 0xFFFF, the schema 700, the name's length and
            // the name, and takes two ids, one for the class and one for this object; each later
            // use writes 0x8000 | id and takes one id.
            if (id != null) { i16(0x8000 or id); next++ } else { i16(0xFFFF, 700, name.length); text(name); ids[name] = next; next += 2 }
            // After the class tag come an integer, the style byte and five 16-bit values: pen, 1,
            // layer, group and 0.
            i32(0); i8(style); i16(pen, 1, layer, group, 0)
        }
        if (shapes) {
            // Eight shapes follow. The expected penType is group * 16 + layer, so the first line,
            // on layer 2 of group 1, gets 0x12.
            i16(8)
            obj("CDataSen", 1, 2, 2, 1); f64(0.0, 0.0, 100.0, 0.0)
            obj("CDataSen", 1, 3, 0, 0); f64(0.0, 10.0, 100.0, 10.0)
            obj("CDataEnko", 1, 4, 3, 0); f64(50.0, 50.0, 10.0, 0.0, 0.0, 0.0, 1.0); i32(1)
            obj("CDataEnko", 1, 5, 3, 0); f64(0.0, 0.0, 20.0, 0.0, Math.PI / 2, 0.0, 1.0); i32(0)
            obj("CDataMoji", 1, 6, 4, 0); f64(10.0, 20.0, 10.0, 20.0); i32(0); f64(3.0, 4.0, 0.0, 0.0); cstr("Gothic"); cstr("ABC")
            // This text entry names the embedded image; the expected box is 40 wide and 30 high,
            // starting at (10, 80).
            obj("CDataMoji", 1, 1, 7, 0); f64(10.0, 80.0, 50.0, 80.0); i32(0); f64(3.0, 4.0, 0.0, 0.0); cstr("Gothic"); cstr("^@BM%temp%pic,40,30")
            obj("CDataSolid", 1, 10, 5, 0); f64(0.0, 0.0, 10.0, 0.0, 10.0, 10.0, 0.0, 10.0); i8(1, 2, 3, 0)
            obj("CDataBlock", 1, 1, 6, 0); f64(200.0, 0.0, 1.0, 1.0, 0.0); i32(1)
            // One block definition follows, holding a single 10-unit line; inserted at x = 200
            // with scale 1, it spans 200 to 210.
            i16(1)
            obj("CDataList", 1, 1, 0, 0); i32(1, 1, 0); cstr("door"); i16(1)
            obj("CDataSen", 1, 1, 0, 0); f64(0.0, 0.0, 10.0, 0.0)
        } else i16(0, 0)
        i32(images.size)
        // Each image is stored as its name, its byte count and its bytes.
        for ((name, data) in images) { cstr(name); i32(data.size); out.write(data) }
    }.out.toByteArray()

    /** A red 2 x 2 24-bit BMP. */
    private val bmp = LeOut().apply { text("BM"); i32(70, 0, 54, 40, 2, 2); i16(1, 24); i32(0, 16, 2835, 2835, 0, 0); repeat(2) { i8(0, 0, 255, 0, 0, 255, 0, 0) } }.out.toByteArray()

    /**
     * Compresses a byte array so it can be stored under a .gz name such as pic.bmp.gz.
     */
    private fun gzip(data: ByteArray) = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(data) } }.toByteArray()

    @Test
    fun readsShapesLayersColoursBlocksAndImagesAndInstallsTheLayerViewport() {
        // The memo pushes the header's first seek across the end of the stream's 8192-byte buffer.
        val file = tmp.newFile("plan.jww").apply { writeBytes(jww("m".repeat(5773), true, listOf("pic.bmp.gz" to gzip(bmp)))) }
        val doc = loadDrawing(file).first

        val shapes = doc.shapes.shapes
        assertEquals(listOf("LineShape", "LineShape", "EllipseShape", "EllipseArcShape", "SingleText", "BitmapShape", "Polyline", "BlockInsert"),
            shapes.map { it.javaClass.simpleName })
        assertEquals(listOf(0x12, 0, 3, 3, 4, 7, 5, 6), shapes.map { it.penType })
        val line = shapes[0] as LineShape
        assertEquals(listOf(0.0, 0.0, 100.0, 0.0), listOf(line.start.x, line.start.y, line.end.x, line.end.y))
        assertEquals(Color.rgb(20, 40, 60), line.strokeColor)
        val circle = shapes[2] as EllipseShape
        assertEquals(listOf(50.0, 50.0, 10.0), listOf(circle.center.x, circle.center.y, circle.radius))
        assertEquals(Color.rgb(40, 80, 120), circle.penColor)
        val arc = shapes[3] as EllipseArcShape
        assertEquals(listOf(20.0, 0.0, 90.0), listOf(arc.radius, arc.startAngle, arc.sweepAngle))
        val text = shapes[4] as SingleText
        assertEquals(listOf("ABC", "Gothic"), listOf(text.text, text.fontName))
        assertEquals(Color.rgb(60, 120, 180), text.color)
        // The "^@BM%temp%pic" text is the embedded image, drawn in place from the cache folder.
        val image = shapes[5] as BitmapShape
        val box = image.getBounds()
        assertEquals(listOf(10.0, 80.0, 50.0, 110.0), listOf(box.minX, box.minY, box.maxX, box.maxY))
        doc.viewport.viewBounds = box
        image.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), Paint(), doc.viewport)
        // The 2 by 2 size shows that the stored gzip data was unpacked back into the BMP.
        assertEquals(listOf(false, 2, 2), listOf(image.loadFailed, image.bitmap?.width, image.bitmap?.height))
        val solid = shapes[6] as Polyline
        assertEquals(listOf(Color.rgb(1, 2, 3), 4), listOf(solid.fillColor, solid.points.size))
        val bounds = shapes[7].getBounds()
        assertEquals(listOf(200.0, 210.0), listOf(bounds.minX, bounds.maxX))

        val layers = doc.viewport as JwwViewport
        assertEquals(listOf("walls", "plan"), listOf(layers.layers[0x12].name, layers.layerGroups[1].name))
        assertEquals(0.01, layers.getScale(), 1e-12)
        assertEquals(Size2D(420.0, 297.0), layers.paperSize)
        assertEquals(Color.rgb(0, 0, 0), layers.drawingBackgroundColor)
    }

    @Test
    fun aStringAfterTheWideMarkerIsReadAsUtf16() {
        // A length byte of 255 followed by 0xFFFE marks a UTF-16 string; the next byte gives its
        // length in characters, here 3.
        val bytes = LeOut().apply { i8(255); i16(0xFFFE); i8(3) }.out.toByteArray() + "壁 A".toByteArray(Charsets.UTF_16LE)
        assertEquals("壁 A", MfcArchive(bytes.inputStream()).readCString())
    }

    @Test
    fun aFileWithoutTheSignatureReportsAnOpenErrorAndLoadsNothing() {
        val file = tmp.newFile("bad.jww").apply { writeBytes("NotAJww!".toByteArray() + ByteArray(64)) }
        val doc = loadDrawing(file).first
        // The failure is reported as a toast, which is already shown because loadDrawing idles the
        // main looper first.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JWW OPEN ERROR"))
        assertTrue(doc.shapes.shapes.isEmpty())
        assertTrue(doc.viewport is DefaultViewport)
    }

    @Test
    fun anEmbeddedImageNamedOutsideTheCacheFolderIsRefused() {
        val file = tmp.newFile("img.jww").apply { writeBytes(jww("", false, listOf("../escaped.bin" to "xyz".toByteArray()))) }
        loadDrawing(file)
        // The name ../escaped.bin resolves outside the cache folder, so the image is refused with
        // an IOException and no file appears there.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:Included Image::java.io.IOException"))
        assertFalse(cacheDir.resolve("../escaped.bin").exists())
    }

    @Test
    fun aFileWithAnotherExtensionLoadsNothing() {
        val (doc, result) = loadDrawing(tmp.newFile("plan.txt").apply { writeBytes(jww("", true, emptyList())) })
        // The same valid content saved under .txt gives a false result and no shapes.
        assertEquals(false, result)
        assertTrue(doc.shapes.shapes.isEmpty())
    }
}
