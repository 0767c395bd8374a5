/*
 * Places an image file on the drawing as a rotated rectangle defined by origin, size and angle in
 * degrees. The first draw that has a path decodes the file, downsampled to about one megapixel,
 * and caches it in bitmap. A decoding exception sets loadFailed, so later draws skip both loading
 * and drawing. scale, translate and rotate edit the same fields and call clearCache, and
 * computeBounds derives the rotated corner box from them.
 */
package app.drawing

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import java.io.File

class BitmapShape : Figure() {
    var origin = Point2D()
    var size = Size2D()
    var angle = 0.0
    var bitmap: Bitmap? = null
    var filePath = ""
    var loadFailed = false

    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is BitmapShape) {
            origin = src.origin.copy()
            size = Size2D(src.size.width, src.size.height)
            angle = src.angle
            // Only the reference is assigned, so both shapes share one Bitmap and neither decodes
            // the file again.
            bitmap = src.bitmap
            filePath = src.filePath
            loadFailed = src.loadFailed
        }
    }

    override fun newInstance(): Figure = BitmapShape()

    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        if (!info.isVisible(this)) return

        val p1 = Point2D(origin.x, origin.y)
        val p2 = Point2D(origin.x + size.width, origin.y + size.height)
        val s1 = info.toScreen(p1)
        val s2 = info.toScreen(p2)
        val rect = RectF(s1.x, s1.y, s2.x, s2.y)
        // sort() puts the edges in order in case the transformed corners come out reversed.
        rect.sort()

        // ビットマップ読み込み（初回のみ）
        if (!loadFailed && bitmap == null && filePath != "") {
            val f = File(filePath)
            // A missing file leaves loadFailed false, so this check repeats on each draw.
            if (f.exists()) {
                try {
                    val path = f.absolutePath
                    // サンプリングで大きすぎる画像を縮小
                    val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(path, opts)
                    val w = opts.outWidth
                    val h = opts.outHeight
                    val maxPx = 1024 * 1024
                    // Example: 4000×3000 is 12,000,000 pixels, and sqrt(12,000,000/1,048,576) ≈
                    // 3.38, which plus one truncates to 4.
                    opts.inSampleSize = if (w * h > maxPx) ((kotlin.math.sqrt(w.toDouble() * h / maxPx)) + 1).toInt() else 1
                    opts.inJustDecodeBounds = false
                    // A null result fails the explicit non-null type, so Kotlin throws and the
                    // catch turns this into loadFailed.
                    val decoded: Bitmap = BitmapFactory.decodeFile(path, opts)
                    bitmap = decoded
                } catch (e: Exception) {
                    Log.i("BitmapShape", "Error:Can't open " + f.absolutePath)
                    loadFailed = true
                }
            }
        }

        if (!loadFailed && bitmap != null) {
            canvas.save()
            if (angle != 0.0) {
                // The rotation pivots on origin's screen point, with the sign opposite to angle.
                canvas.rotate(-angle.toFloat(), s1.x, s1.y)
            }
            val src = Rect(0, 0, bitmap!!.width, bitmap!!.height)
            canvas.drawBitmap(bitmap!!, src, rect, paint)
            canvas.restore()
        }
    }

    override fun computeBounds(): BoundingBox {
        val o = origin
        val s = size
        val p1 = Point2D(o.x + s.width, o.y)
        val p2 = Point2D(o.x + s.width, o.y + s.height)
        val p3 = Point2D(o.x, o.y + s.height)
        val rad = GeometryUtils.toRadians(angle)
        p1.rotateAround(o, rad)
        p2.rotateAround(o, rad)
        p3.rotateAround(o, rad)
        val box = BoundingBox(o, p1, p2, p3)
        box.normalize()
        return box
    }

    override fun scale(center: Point2D, sx: Double, sy: Double) {
        origin.scaleAround(center, sx, sy)
        // 回転した幅・高さの辺ベクトルを拡大し、その長さを新しい寸法とする
        var wx = size.width
        var hy = size.height
        var wy = 0.0
        var hx = 0.0
        val rad = GeometryUtils.toRadians(angle)
        if (rad != 0.0) {
            val cos = Math.cos(rad)
            val sin = Math.sin(rad)
            wy = wx * sin
            wx = wx * cos
            hx = -hy * sin
            hy = hy * cos
        }
        // Example: angle 90, width 10, height 5, sx 2, sy 1. The width edge (0,10) keeps length
        // 10, while the height edge (-5,0) becomes (-10,0), so the height becomes 10.
        val newW = Math.hypot(wx * sx, wy * sy)
        val newH = Math.hypot(hx * sx, hy * sy)
        size = Size2D(newW, newH)
        clearCache()
    }

    override fun translate(dp: Point2D) {
        origin = origin + dp
        clearCache()
    }

    override fun rotate(center: Point2D, delta: Double) {
        origin.rotateAround(center, delta)
        // delta is in radians, as rotateAround receives it, and the factor 180/π converts it to
        // degrees before it is normalized into angle.
        angle = GeometryUtils.normalizeAngle(angle + delta * 57.29577951308232)
        clearCache()
    }
}
