/*
 * Fills a band between the ellipse rect that the base class passes in as boundsF and a smaller
 * inner ellipse on the same center, whose radius is radius minus bandWidth. drawEllipse builds a
 * single Path. When sweepAngle is exactly 360 the path is two ovals; otherwise it is an outer arc
 * joined by arcTo to an inner arc that runs back. The path is filled with fillColor, and no
 * outline is drawn. copyFrom and scale keep bandWidth, clampMode and the angles in step with the
 * inherited ellipse fields, so a copied or scaled band keeps its proportions.
 */
package app.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 楕円の内側を抜いた帯（全周または円弧）を塗りつぶして描く
 */
class ArcBandShape : EllipseShape() {
    /**
     * startAngle and sweepAngle are in degrees; a sweep of exactly 360 draws a full ring, and any
     * other value draws an arc band.
     */
    var startAngle = 0.0
    /**
     * drawEllipse compares this with ==, so only exactly 360.0 gives a ring; 359.9 and 720 both
     * take the arc branch.
     */
    var sweepAngle = 360.0
    /**
     * Band thickness in model units. With radius 10 and bandWidth 2, the inner radius is 8.
     */
    var bandWidth = 1.0
    /**
     * Only the value 1 changes drawing; any other value gives the inner ellipse the outer aspect
     * ratio.
     */
    var clampMode = 0

    /**
     * The base fields are always copied; the band fields are taken only from another ArcBandShape
     * and otherwise keep their current values.
     */
    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is ArcBandShape) {
            startAngle = src.startAngle
            sweepAngle = src.sweepAngle
            bandWidth = src.bandWidth
            clampMode = src.clampMode
        }
    }

    /**
     * Returns a band with default fields (a full 360 ring, bandWidth 1, clampMode 0), which
     * copyFrom can then fill.
     */
    override fun newInstance(): Figure {
        return ArcBandShape()
    }

    override fun scale(origin: Point2D, sx: Double, sy: Double) {
        super.scale(origin, sx, sy)
        // Multiplies by the geometric mean of the two factors. sx=4, sy=1 doubles the band; abs
        // keeps the root defined when one axis is mirrored (sx=-2, sy=2 also gives 2).
        bandWidth *= sqrt(abs(sx * sy))
    }

    override fun rotate(origin: Point2D, radian: Double) {
        // The base call turns the center and adds the turn to rotationAngle in degrees.
        super.rotate(origin, radian)
    }

    override fun drawEllipse(canvas: Canvas, paint: Paint, view: Viewport, boundsF: RectF) {
        if (!view.isVisible(this)) {
            return
        }
        // A fully transparent fill draws nothing, so the later alpha check always passes.
        if (Color.alpha(fillColor) == 0) {
            return
        }

        val nEnkoX = radius
        val nEnkoY = aspectRatio
        // Inner radius. Outside mode 1 the inner aspect equals the outer one, so the band is
        // thinner along the minor axis: radius 10, aspect 0.5 and thickness 2 give an inner minor
        // radius of 4 against an outer one of 5.
        val offR = nEnkoX - bandWidth
        var offAspect = nEnkoY
        // In mode 1 the inner aspect keeps the band bandWidth thick along the minor axis too.
        // With radius 10, aspect 0.5 and thickness 2: (5-2)/8 = 0.375, giving an inner minor
        // radius of 3.
        if (clampMode == 1) {
            offAspect = (nEnkoY * nEnkoX - bandWidth) / offR
            // A band thicker than the minor radius gives a negative aspect. Holding it at 0
            // collapses the inner rect, which is then skipped below.
            if (offAspect < 0.0)
                offAspect = 0.0
        }

        // Corners of the inner ellipse's bounding rect in model units: offR to each side in x and
        // offR * offAspect in y, around the shape's center.
        val inp1 = center
        val inp1x = inp1.x - offR
        val inp1y = inp1.y - offR * offAspect
        val inp2x = inp1.x + offR
        val inp2y = inp1.y + offR * offAspect

        // Both corners go through the viewport, so the inner rect is in the same screen units as
        // boundsF.
        val sp1 = view.toScreen(Point2D(inp1x, inp1y))
        val sp2 = view.toScreen(Point2D(inp2x, inp2y))

        val rectS = RectF(sp1.x.toFloat(), sp1.y.toFloat(), sp2.x.toFloat(), sp2.y.toFloat())
        // sort() puts left/top before right/bottom, whichever way toScreen maps the corners.
        rectS.sort()

        // The outer and inner edges share this one path, so a single drawPath fills the band.
        var path = Path()
        if (sweepAngle == 360.0) {
            // The outer oval runs CCW and the inner one CW, so under the default winding fill the
            // hole stays unpainted.
            path.addOval(boundsF, Path.Direction.CCW)
            // An empty inner rect is left out, so the whole ellipse is filled.
            if (rectS.width() > 0 && rectS.height() > 0) {
                path.addOval(rectS, Path.Direction.CW)
            }
        } else {
            // Angles are negated because Android's arc angles grow clockwise on screen.
            path.addArc(boundsF, -startAngle.toFloat(), -sweepAngle.toFloat())
            if (rectS.width() > 0 && rectS.height() > 0) {
                // The inner arc starts at the far end and sweeps back, running opposite to the
                // outer arc; arcTo joins it to the outer arc's end, so both arcs bound one band.
                path.arcTo(rectS, GeometryUtils.normalizeAngle(-startAngle - sweepAngle).toFloat(), sweepAngle.toFloat())

                // Model angles of the arc ends in degrees; start 30 and sweep 60 end at 90.
                val rsArc = startAngle
                val reArc = startAngle + sweepAngle

                val rsCos = cos(GeometryUtils.toRadians(rsArc))
                val rsSin = sin(GeometryUtils.toRadians(rsArc))

                val reCos = cos(GeometryUtils.toRadians(reArc))
                val reSin = sin(GeometryUtils.toRadians(reArc))

                // Outer end offsets from the center: radius on x and radius * aspectRatio on y.
                // With radius 10, aspect 0.5 and angle 90 the point is (0, 5).
                val start1r1 = radius * rsCos
                val start1r2 = aspectRatio * radius * rsSin

                val end1r1 = radius * reCos
                val end1r2 = aspectRatio * radius * reSin

                // Inner end offsets, built the same way from offR and offAspect.
                val start2r1 = offR * rsCos
                val start2r2 = offR * offAspect * rsSin

                val end2r1 = offR * reCos
                val end2r2 = offR * offAspect * reSin

                // The arc ends use the ellipse center: outer points take radius and aspectRatio,
                // inner points take offR and offAspect.
                val innerPathCS1 = Point2D(inp1.x + start1r1, inp1.y + start1r2)
                val innerPathSS1 = view.toScreen(innerPathCS1)

                val innerPathCE1 = Point2D(inp1.x + end1r1, inp1.y + end1r2)
                val innerPathSE1 = view.toScreen(innerPathCE1)

                val innerPathCS2 = Point2D(inp1.x + start2r1, inp1.y + start2r2)
                val innerPathSS2 = view.toScreen(innerPathCS2)

                val innerPathCE2 = Point2D(inp1.x + end2r1, inp1.y + end2r2)
                val innerPathSE2 = view.toScreen(innerPathCE2)

                // 外側と内側の円弧の端点を結ぶ
                path.moveTo(innerPathSS1.x.toFloat(), innerPathSS1.y.toFloat())
                // Each moveTo starts a separate subpath, so these two segments enclose no area on
                // their own.
                path.lineTo(innerPathSS2.x.toFloat(), innerPathSS2.y.toFloat())

                path.moveTo(innerPathSE1.x.toFloat(), innerPathSE1.y.toFloat())
                path.lineTo(innerPathSE2.x.toFloat(), innerPathSE2.y.toFloat())
            }
        }
        if (Color.alpha(fillColor) != 0) {
            paint.style = Paint.Style.FILL
            paint.color = fillColor

            // After this call the shared paint keeps FILL style and fillColor.
            canvas.drawPath(path, paint)
        }
    }
}
