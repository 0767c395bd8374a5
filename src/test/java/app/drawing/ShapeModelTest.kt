/*
 * Checks the drawing model's geometry and rendering: each shape kind is built by hand, and its
 * bounds, snap points, point snapping and drawing are compared with values worked out from its
 * numbers. The top-level helpers compare boxes within 1e-6, paint a shape onto a white bitmap and
 * list the pixels it darkened, so drawing tests only ask whether ink landed and where.
 * ModelViewport is the viewport handed to the shapes, with unit scale and no layer filtering.
 * Robolectric's native graphics mode lets Canvas really rasterise into the bitmaps.
 */
package app.drawing

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.fenverex.jw_cadviewer.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Viewport with unit scale that accepts every shape and ignores layer settings; it is open so a
 * test can narrow acceptShape in a subclass, and its view bounds of ±1e4 enclose every coordinate
 * used here.
 */
open class ModelViewport : Viewport() {
    init {
        viewBounds = BoundingBox(-1e4, -1e4, 1e4, 1e4)
    }
    override fun getScale() = 1.0
    override fun acceptShape(shape: Figure) = true
    override fun openLayerSettings(act: MainActivity) {}
    override fun applyLayerSettings(ev: Intent) {}
}

/**
 * Compares the four edges pairwise in minX, minY, maxX, maxY order, each within 1e-6, and prints
 * both lists on failure.
 */
private fun assertBox(minX: Double, minY: Double, maxX: Double, maxY: Double, box: BoundingBox) {
    val expected = listOf(minX, minY, maxX, maxY)
    val actual = listOf(box.minX, box.minY, box.maxX, box.maxY)
    assertTrue("expected $expected, was $actual", expected.zip(actual).all { Math.abs(it.first - it.second) < 1e-6 })
}

/**
 * The white background is what darkPixels relies on: a pixel whose red channel drops below 128 was
 * painted by the shape.
 */
private fun drawOnWhite(shape: Figure, viewport: Viewport, width: Int, height: Int): Bitmap {
    val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    image.eraseColor(Color.WHITE)
    shape.draw(Canvas(image), Paint(), viewport)
    return image
}

/**
 * Scans every pixel, x in the outer loop, and keeps those with red below 128; each pair is (x, y)
 * in screen pixels, so callers read x from first and y from second.
 */
private fun darkPixels(image: Bitmap): List<Pair<Int, Int>> =
    (0 until image.width).flatMap { x -> (0 until image.height).map { y -> Pair(x, y) } }
        .filter { Color.red(image.getPixel(it.first, it.second)) < 128 }

private fun assertPoint(x: Double, y: Double, p: Point2D?) {
    assertEquals(x, p!!.x, 1e-6)
    assertEquals(y, p.y, 1e-6)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapeModelTest {
    /**
     * Figure.overrideColor is shared by all figures and outlives a test, so it is put back to
     * black after each one.
     */
    @After
    fun resetOverrideColour() {
        Figure.overrideColor = Color.BLACK
    }

    /**
     * Rounds each snap point to six decimals so trigonometric results compare equal to exact
     * Triples; the third value is the snap point's flag.
     */
    private fun snaps(f: Figure) = f.getSnapPoints().map { Triple(Math.round(it.point.x * 1e6) / 1e6, Math.round(it.point.y * 1e6) / 1e6, it.flag) }

    /**
     * Every arc here is centred on (1, 2) with radius 10; aspectRatio scales the second half-axis,
     * so aspect 0.5 gives half-axes 10 and 5.
     */
    private fun arc(start: Double, sweep: Double, rotation: Double = 0.0, aspect: Double = 1.0) = EllipseArcShape().apply {
        center = Point2D(1.0, 2.0); radius = 10.0; aspectRatio = aspect
        startAngle = start; sweepAngle = sweep; rotationAngle = rotation
    }

    @Test
    fun linesGiveTheirEndsAndTheFootOfThePerpendicular() {
        val line = LineShape().apply { start = Point2D(4.0, 3.0); end = Point2D(0.0, -1.0) }
        assertBox(0.0, -1.0, 4.0, 3.0, line.getBounds())
        assertEquals(listOf(Triple(4.0, 3.0, 1), Triple(0.0, -1.0, 1)), snaps(line))
        // Foot of the perpendicular from (1, 2): the line runs from (4, 3) along (-4, -4), the
        // offset (-3, -1) projects to t = 16 / 32 = 0.5, giving (2, 1).
        assertPoint(2.0, 1.0, line.findSnapPoint(Point2D(1.0, 2.0)))
        // From (10, 0) the projection is t = -12 / 32 = -0.375, before the start point, and the
        // test expects no snap.
        assertNull(line.findSnapPoint(Point2D(10.0, 0.0)))

        val measure = MeasureLine().apply { start = Point2D(5.0, 5.0); end = Point2D(-5.0, 1.0) }
        assertBox(-5.0, 1.0, 5.0, 5.0, measure.getBounds())
        // pointAt(1) is the end point.
        assertPoint(-5.0, 1.0, measure.pointAt(1))
    }

    @Test
    fun circlesAndEllipsesGiveTheirCentreAndTheNearestPointOnTheOutline() {
        // A CircleShape of radius 1 spans one unit each way and snaps only to its centre, with
        // flag 1.
        val point = CircleShape().apply { center = Point2D(3.0, 4.0); radius = 1.0 }
        assertBox(2.0, 3.0, 4.0, 5.0, point.getBounds())
        assertEquals(listOf(Triple(3.0, 4.0, 1)), snaps(point))

        // Half-axes 10 in x and 10 * 0.5 = 5 in y around (1, 2) give the box -9..11 by -3..7; the
        // centre snaps with flag 2.
        val ellipse = EllipseShape().apply { center = Point2D(1.0, 2.0); radius = 10.0; aspectRatio = 0.5 }
        assertBox(-9.0, -3.0, 11.0, 7.0, ellipse.getBounds())
        assertEquals(listOf(Triple(1.0, 2.0, 2)), snaps(ellipse))
        // Points are projected from the centre onto the outline: (1, 30) lies straight above and
        // lands on the top point (1, 7), and (-1, 2), though inside, lands on the left end (-9,
        // 2).
        assertPoint(1.0, 7.0, ellipse.findSnapPoint(Point2D(1.0, 30.0)))
        assertPoint(-9.0, 2.0, ellipse.findSnapPoint(Point2D(-1.0, 2.0)))

        // A 90 degree turn swaps the half-axes to 5 in x and 10 in y; clearCache is needed because
        // bounds are cached and would still show the unturned box.
        ellipse.rotationAngle = 90.0
        ellipse.clearCache()
        assertBox(-4.0, -8.0, 6.0, 12.0, ellipse.getBounds())
    }

    @Test
    fun arcBoundsFollowTheSweep() {
        // Angles are in degrees, counter-clockwise from the x axis; for a quarter from 0 to 90 the
        // end points (11, 2) and (1, 12) already set every edge.
        assertBox(1.0, 2.0, 11.0, 12.0, arc(0.0, 90.0).getBounds())
        assertBox(-9.0, 2.0, 11.0, 12.0, arc(0.0, 180.0).getBounds())
        // The sweep passes 90 and 180, so the top (12) and left (-9) extremes join the box, while
        // -8 comes from the end point at 270.
        assertBox(-9.0, -8.0, 11.0, 12.0, arc(0.0, 270.0).getBounds())
        // Through 0 degrees: only the right extreme lies inside the sweep
        assertBox(1.0 + 10 * Math.cos(Math.PI / 4), 2.0 - 10 * Math.sin(Math.PI / 4), 11.0, 2.0 + 10 * Math.sin(Math.PI / 4),
            arc(-45.0, 90.0).getBounds())
        // A negative sweep runs clockwise: from 0 to -90 the arc ends at (1, -8).
        assertBox(1.0, -8.0, 11.0, 2.0, arc(0.0, -90.0).getBounds())
        // From 90 to 180 with aspect 0.5 the arc goes from (1, 7) to (-9, 2).
        assertBox(-9.0, 2.0, 1.0, 7.0, arc(90.0, 90.0, aspect = 0.5).getBounds())
        // Rotation turns the whole arc: its end offsets (10, 0) and (0, 5) become (0, 10) and (-5,
        // 0), so the ends sit at (1, 12) and (-4, 2).
        assertBox(-4.0, 2.0, 1.0, 12.0, arc(0.0, 90.0, rotation = 90.0, aspect = 0.5).getBounds())
    }

    @Test
    fun arcsGiveTheirCentreAndEndPointsAndSnapOnlyOnTheirSweep() {
        // Snap order is the centre with flag 2, then the start and end points with flag 1.
        assertEquals(listOf(Triple(1.0, 2.0, 2), Triple(11.0, 2.0, 1), Triple(1.0, 12.0, 1)), snaps(arc(0.0, 90.0)))
        assertEquals(listOf(Triple(1.0, 2.0, 2), Triple(1.0, 12.0, 1), Triple(-4.0, 2.0, 1)),
            snaps(arc(0.0, 90.0, rotation = 90.0, aspect = 0.5)))

        val quarter = arc(0.0, 90.0)
        // (4, 6) is 5 units from the centre along (3, 4); scaled to radius 10 it becomes (6, 8),
        // which lies inside the sweep.
        assertPoint(1.0 + 6.0, 2.0 + 8.0, quarter.findSnapPoint(Point2D(1.0 + 3.0, 2.0 + 4.0)))
        // (-5, -5) lies at about 225 degrees, outside the 0 to 90 sweep, so nothing snaps.
        assertNull(quarter.findSnapPoint(Point2D(-5.0, -5.0)))
        // At the centre there is no direction to project along, and the test expects null.
        assertNull(quarter.findSnapPoint(Point2D(1.0, 2.0)))
    }

    @Test
    fun polylinesAndGroupsGiveVerticesAndNearestEdgePoint() {
        val poly = Polyline().apply {
            closed = false
            points.addAll(listOf(Point2D(0.0, 0.0), Point2D(10.0, 0.0), Point2D(10.0, 5.0)))
        }
        assertBox(0.0, 0.0, 10.0, 5.0, poly.getBounds())
        assertEquals(listOf(Triple(0.0, 0.0, 1), Triple(10.0, 0.0, 1), Triple(10.0, 5.0, 1)), snaps(poly))
        // The nearest edge wins: (4, 1) drops onto the first edge at (4, 0), (12, 3) onto the
        // second at (10, 3).
        assertPoint(4.0, 0.0, poly.findSnapPoint(Point2D(4.0, 1.0)))
        assertPoint(10.0, 3.0, poly.findSnapPoint(Point2D(12.0, 3.0)))
        // While the polyline is open, (-1, 6) has no edge to snap to.
        assertNull(poly.findSnapPoint(Point2D(-1.0, 6.0)))
        poly.closed = true
        // Closing adds the edge from (10, 5) back to (0, 0); along (-10, -5) the offset (-11, 1)
        // gives t = 105 / 125 = 0.84, so the foot is (10 - 8.4, 5 - 4.2) = (1.6, 0.8).
        assertPoint(1.6, 0.8, poly.findSnapPoint(Point2D(-1.0, 6.0)))

        val group = GroupShape()
        group.addChild(LineShape().apply { start = Point2D(-1.0, -1.0); end = Point2D(1.0, 1.0) })
        group.addChild(CircleShape().apply { center = Point2D(5.0, 5.0) })
        // The group box is the union of its children; the circle, given no radius here, reaches
        // 0.5 past its centre in that box.
        assertBox(-1.0, -1.0, 5.5, 5.5, group.getBounds())
        // Adding a child leaves the child's own bounds unchanged.
        assertBox(-1.0, -1.0, 1.0, 1.0, group.children[0].getBounds())
        // Snap points are the children's, in the order they were added.
        assertEquals(listOf(Triple(-1.0, -1.0, 1), Triple(1.0, 1.0, 1), Triple(5.0, 5.0, 1)), snaps(group))
    }

    @Test
    fun blockInsertsPlaceTheirDefinitionScaledRotatedAndMoved() {
        val viewport = ModelViewport()
        // The insert names its definition by the number 7 together with the viewport whose blocks
        // list holds def.
        val def = BlockDef(7)
        def.children.add(LineShape().apply { start = Point2D(0.0, 0.0); end = Point2D(1.0, 0.0) })
        def.children.add(Polyline().apply {
            fillColor = Color.RED
            points.addAll(listOf(Point2D(0.0, 0.0), Point2D(1.0, 0.0), Point2D(0.0, 1.0)))
        })
        viewport.blocks.add(def)
        val insert = BlockInsert().apply {
            attachTo(7, viewport); origin = Point2D(10.0, 20.0); scaleX = 2.0; scaleY = 3.0; rotation = 90.0
        }
        // Children are scaled by (2, 3), turned 90 degrees about the origin and moved to (10, 20):
        // the triangle's (1, 0) becomes (2, 0), then (0, 2), then (10, 22), and its (0, 1) becomes
        // (0, 3), then (-3, 0), then (7, 20).
        assertBox(7.0, 20.0, 10.0, 22.0, insert.getBounds())
        // The first two snaps are the placed line's ends, from (0, 0) and (1, 0).
        assertEquals(listOf(Triple(10.0, 20.0, 1), Triple(10.0, 22.0, 1)), snaps(insert).take(2))
        // The placed line runs from (10, 20) to (10, 22), so (10.5, 21) drops onto it at (10, 21).
        assertPoint(10.0, 21.0, insert.findSnapPoint(Point2D(10.5, 21.0)))

        val store = ShapeStore()
        store.add(def.children[0])
        store.add(def.children[1])
        store.add(BitmapShape())
        assertEquals(3, store.shapes.size)
        // Only the polyline given a fillColor appears in filledShapes; the line and the bitmap do
        // not.
        assertEquals(listOf(def.children[1]), store.filledShapes)
        assertEquals(1, store.bitmaps.size)
    }

    @Test
    fun bitmapsAndTextsGiveTheirTurnedBounds() {
        val image = BitmapShape().apply { origin = Point2D(1.0, 1.0); size = Size2D(4.0, 2.0); angle = 90.0 }
        // The 4 by 2 image turned 90 degrees about its origin (1, 1) has its width along +y and
        // its height along -x, giving corners from (-1, 1) to (1, 5).
        assertBox(-1.0, 1.0, 1.0, 5.0, image.getBounds())
        // Scaling by 2 about (0, 0) doubles every coordinate, origin and size alike.
        image.scale(Point2D(0.0, 0.0), 2.0, 2.0)
        assertBox(-2.0, 2.0, 2.0, 10.0, image.getBounds())

        val text = SingleText().apply { origin = Point2D(10.0, 0.0); fontSize = 4.0; text = "ABC" }
        val width = text.getTextBounds().getWidth()
        // Unaligned text grows right and up from its origin, as wide as the measured text and as
        // tall as the font size.
        assertBox(10.0, 0.0, 10.0 + width, 4.0, text.getBounds())
        // With alignment 4 the box is centred on the origin both ways, and clearCache drops the
        // cached box.
        text.alignment = 4
        text.clearCache()
        assertBox(10.0 - width / 2, -2.0, 10.0 + width / 2, 2.0, text.getBounds())
    }

    @Test
    fun drawsEveryKindOfShape() {
        // With origin (20, 20) the drawing is shifted into the 200 by 200 images rather than
        // hugging their corner.
        val viewport = ModelViewport().apply { origin = Point2D(20.0, 20.0) }
        val shapes = listOf(
            LineShape().apply { start = Point2D(0.0, 0.0); end = Point2D(10.0, 5.0); strokeColor = Color.BLACK },
            MeasureLine().apply { start = Point2D(0.0, 0.0); end = Point2D(10.0, 5.0) },
            CircleShape().apply { center = Point2D(2.0, 2.0); colorIndex = Color.BLACK },
            EllipseShape().apply { center = Point2D(2.0, 2.0); radius = 5.0; rotationAngle = 30.0; penColor = Color.BLACK },
            arc(0.0, 120.0, rotation = 20.0).apply { penColor = Color.BLACK; closeType = 4 },
            arc(30.0, 120.0).apply { fillColor = Color.BLACK; closeType = 1 },
            arc(30.0, 120.0).apply { fillColor = Color.BLACK; closeType = 16 },
            ArcBandShape().apply { center = Point2D(2.0, 2.0); radius = 8.0; bandWidth = 2.0; sweepAngle = 90.0; fillColor = Color.BLACK },
            Polyline().apply { fillColor = Color.BLACK; points.addAll(listOf(Point2D(0.0, 0.0), Point2D(9.0, 0.0), Point2D(0.0, 9.0))) },
            GroupShape().apply { addChild(CircleShape().apply { center = Point2D(1.0, 1.0); radius = 3.0; colorIndex = Color.BLACK }) },
            BitmapShape().apply {
                size = Size2D(8.0, 8.0)
                bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
            },
            SingleText().apply { fontSize = 5.0; text = "Text"; color = Color.BLACK; angle = 15.0 },
            TextEntity().apply { fontSize = 5.0; text = "Text"; color = Color.BLACK; boxWidth = 30.0 })
        // Each shape is drawn on its own white bitmap and needs to darken only one pixel; this
        // checks that every kind's draw path paints, not where.
        for (shape in shapes) {
            val image = drawOnWhite(shape, viewport, 200, 200)
            val dark = darkPixels(image)
            assertTrue("${shape.javaClass.simpleName} drew nothing", dark.isNotEmpty())
        }
    }

    @Test
    fun verticalTextRunsDownFromItsAnchorInAColumnToTheRight() {
        val viewport = ModelViewport().apply { origin = Point2D(10.0, 10.0) }
        // size and anchor are the font size 5 and the viewport origin 10 multiplied by one factor,
        // so they can be compared with pixel coordinates.
        val size = 5.0 * 3.7795275590551185
        val anchor = 10.0 * 3.7795275590551185
        for (shape in listOf(SingleText(), TextEntity())) {
            val text = shape.apply { fontSize = 5.0; text = "8888"; color = Color.BLACK; vertical = true }
            val dark = darkPixels(drawOnWhite(text, viewport, 200, 200))
            val name = shape.javaClass.simpleName
            assertTrue("$name drew nothing", dark.isNotEmpty())
            // Ink may start slightly above the anchor (0.2 of a character) but no higher;
            // characters run downward, so the fourth of "8888" must reach past three character
            // heights.
            assertTrue("$name reaches above its anchor", dark.all { it.second > anchor - 0.2 * size })
            assertTrue("$name does not reach its fourth character", dark.any { it.second > anchor + 3 * size })
            // Horizontally the ink stays in one column about a character wide starting at the
            // anchor, with some slack on each side.
            assertTrue("$name leaves its column", dark.all { it.first > anchor - 0.3 * size && it.first < anchor + 1.3 * size })
            val box = text.getBounds()
            // The top-left screen corner comes from (minX, maxY) and the bottom-right from (maxX,
            // minY); all ink must stay within a quarter character of that rectangle.
            val (topLeft, bottomRight) = Pair(viewport.toScreen(Point2D(box.minX, box.maxY)), viewport.toScreen(Point2D(box.maxX, box.minY)))
            assertTrue("$name draws outside its bounds $box", dark.all {
                it.first > topLeft.x - 0.25 * size && it.first < bottomRight.x + 0.25 * size &&
                    it.second > topLeft.y - 0.25 * size && it.second < bottomRight.y + 0.25 * size })
        }
    }

    @Test
    fun arcFillsCoverTheBandAndTheTangentCorner() {
        val viewport = ModelViewport().apply { origin = Point2D(20.0, 20.0) }
        // Reads the pixel under a model point; true when its red channel is below 128.
        fun dark(image: Bitmap, x: Double, y: Double) =
            viewport.toScreen(Point2D(x, y)).let { Color.red(image.getPixel(it.x.toInt(), it.y.toInt())) < 128 }

        val band = ArcBandShape().apply { center = Point2D(0.0, 0.0); radius = 8.0; bandWidth = 2.0; sweepAngle = 90.0; fillColor = Color.BLACK }
        val image = drawOnWhite(band, viewport, 200, 200)
        // Radius 7 at 0.1 radian lies in the band just after its start; radius 5 at 45 degrees
        // lies inside the band's inner edge and must stay white.
        assertTrue("band end left empty", dark(image, 7 * Math.cos(0.1), 7 * Math.sin(0.1)))
        assertTrue("band hole filled", !dark(image, 5 * Math.cos(Math.PI / 4), 5 * Math.sin(Math.PI / 4)))
        band.aspectRatio = 0.5
        // Here rotate takes radians, unlike the degree-valued angle fields.
        band.rotate(Point2D(0.0, 0.0), Math.PI / 2)
        assertBox(-4.0, -8.0, 4.0, 8.0, band.getBounds())

        // The arc runs from (1, 7) to (-9, 2); the tangents there, y = 7 and x = -9, meet at (-9,
        // 7), and (-8.5, 6.5) lies outside the ellipse toward that corner, so closeType 1 must
        // fill up to it.
        val tangent = arc(90.0, 90.0, aspect = 0.5).apply { fillColor = Color.BLACK; closeType = 1 }
        assertTrue("tangent corner left empty", dark(drawOnWhite(tangent, viewport, 200, 200), -8.5, 6.5))
    }

    @Test
    fun copiesOwnTheirPointsAndKeepTheInsertsPen() {
        val line = MeasureLine().apply { start = Point2D(1.0, 0.0); end = Point2D(2.0, 0.0) }
        // Rotating the copy leaves the original's box unchanged, so the copy holds its own start
        // and end points.
        line.copy().rotate(Point2D(0.0, 0.0), Math.PI / 2)
        assertBox(1.0, 0.0, 2.0, 0.0, line.getBounds())

        // This viewport draws only shapes whose penType is 5.
        val penFive = object : ModelViewport() { override fun acceptShape(shape: Figure) = shape.penType == 5 }
        penFive.apply { drawOrder = 1; origin = Point2D(20.0, 20.0) }
        penFive.blocks.add(BlockDef(7).apply { children.add(LineShape().apply { end = Point2D(5.0, 5.0); strokeColor = Color.BLACK }) })
        // The block's line gets no pen type; the insert has pen 5 and keepAttributes, and the
        // drawn pixels show the copied insert's line still passes the pen-5 filter.
        val insert = BlockInsert().apply { attachTo(7, penFive); penType = 5; keepAttributes = true }
        assertTrue(darkPixels(drawOnWhite(insert.copy(), penFive, 200, 200)).isNotEmpty())
        // Two default PenInfo values compare equal, so equality goes by content, not identity.
        assertEquals(PenInfo(), PenInfo())
    }
}
