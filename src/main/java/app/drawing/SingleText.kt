package app.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.text.TextPaint
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

open class SingleText : Figure() {
    var color: Int = 0                                                      // 文字色
    var origin: Point2D = Point2D(0.0, 0.0)                                 // 基準点の座標
    var fontSize: Double = 8.0                                              // 文字高さ 実寸値(mm)
    var scaleX: Double = 1.0                                                // 文字幅とする倍率値 原寸=1.0
    var charSpacing: Double = 0.0                                           // 文字間隔 間隔無＝0.0
    var angle: Double = 0.0                                                 // 文字列の角度(度)
    var fontName: String = ""                                               // フォント名
    var text: String = ""                                                   // 文字列
    var alignment: Int = 0                                                  // 基準点の場所
    var vertical: Boolean = false                                           // 縦書きフラグ

    override fun copyFrom(src: Figure) {
        super.copyFrom(src)
        if (src is SingleText) {
            this.color = src.color
            // Keeps this object's own origin instance instead of assigning src.origin.
            this.origin.copyFrom(src.origin)
            this.fontSize = src.fontSize
            this.scaleX = src.scaleX
            this.charSpacing = src.charSpacing
            this.angle = src.angle
            this.fontName = src.fontName
            this.text = src.text
            this.alignment = src.alignment
            this.vertical = src.vertical
        }
    }

    override fun newInstance(): Figure = SingleText()

    // Scratch buffer for zero-allocation transformation
    companion object {
        // Shared by every SingleText; each draw overwrites it twice, so its value only holds
        // within one step of a draw call.
        @JvmField
        var scratchPoint = PointF()
    }
    override fun draw(canvas: Canvas, paint: Paint, info: Viewport) {
        // 表示範囲外なら描画しない
        if (!info.isVisible(this)) return

        // Use Viewport to get the screen coordinates in-place
        info.toScreenInto(this.origin, scratchPoint)

        paint.setColor(resolveColor(color, info))
        paint.setStrokeWidth(0.0f)
        // mm → スクリーン単位
        paint.setTextSize((fontSize * 3.7795275590551185).toFloat())

        paint.setTextScaleX(scaleX.toFloat()) // 文字の幅
        paint.setStyle(Paint.Style.FILL)
        paint.setPathEffect(null)

        val fontMetrics = paint.getFontMetrics()
        val cx = scratchPoint.x
        // cy is used only by vertical text; horizontal text takes its position from
        // getTextBounds().
        val cy = scratchPoint.y - ((fontMetrics.ascent + fontMetrics.descent) / 2f) - (paint.getTextSize() / 2f)

        // Text under 3 screen units high is not drawn at all.
        if (paint.getTextSize() > 3) { // 文字高さを画面上の単位で確認
            // save/restore keeps this text's rotation from affecting later figures.
            canvas.save()

            if (vertical) {
                // 縦書きフラグ
                val textHeight = (this.fontSize * 3.7795275590551185).toFloat() // スクリーン単位に変換
                // This local shadows the property: it is the character width, scaleX times the
                // height.
                val fontSize = (scaleX * this.fontSize * 3.7795275590551185).toFloat() // 原寸 高さに対する幅の倍率値
                val spacing = (charSpacing * 3.7795275590551185).toFloat()

                // The pivot uses the unadjusted screen y, not cy.
                canvas.rotate(-((angle.toFloat()) + 90.0f), cx, scratchPoint.y)

                val textY = cy + textHeight // 縦方向の基準点調整
                ImageDraw.drawVerticalText(
                    canvas,
                    text,
                    cx,
                    textY,
                    fontSize, // 文字幅
                    textHeight, // 文字高さ
                    spacing,
                    paint
                )
            } else {
                // Letter spacing is in ems, so mm spacing over mm height; 2 mm on 8 mm text is
                // 0.25 em. A fontSize of zero gives Infinity or NaN.
                paint.setLetterSpacing((charSpacing / this.fontSize).toFloat())

                if (this.angle != 0.0) {
                    canvas.rotate(-(angle).toFloat(), scratchPoint.x, scratchPoint.y)
                }

                // Draw point is the minimum corner of the aligned text bounds
                var textBounds = this.getTextBounds()

                val basePt = Point2D(textBounds.minX, textBounds.minY)
                // The rotation pivot above was already applied, so overwriting scratchPoint here
                // is safe for the transform.
                info.toScreenInto(basePt, scratchPoint)

                canvas.drawText(text, scratchPoint.x, scratchPoint.y, paint)
            }
            canvas.restore()
        }
    }

    override fun computeBounds(): BoundingBox {

        val paint = TextPaint()
        paint.setStrokeWidth(0.0f)
        paint.setTextSize(this.fontSize.toFloat()) // 文字高さ
        paint.setTextScaleX(this.scaleX.toFloat()) // 文字幅
        paint.setStyle(Paint.Style.FILL_AND_STROKE) // 文字外形
        paint.setLetterSpacing((this.charSpacing / this.fontSize).toFloat()) // 文字間隔

        val rad = GeometryUtils.toRadians(this.angle)

        // Rotate the corners of the unrotated text bounds around the origin. Vertical text is the
        // column draw lays out: down from origin, a cell of scaleX * fontSize plus charSpacing per
        // character, fontSize wide, moved across by the same baseline shift as draw's cy.
        val textBounds = if (!vertical) this.getTextBounds() else paint.fontMetrics.let { fm ->
            val left = origin.x - (fm.ascent + fm.descent) / 2 - fontSize / 2
            BoundingBox(Point2D(left, origin.y - verticalLength()), Point2D(left + fontSize, origin.y))
        }
        // Rotating all four corners about origin makes the box enclose the rotated text.
        val minXMaxY = Point2D(textBounds.minX, textBounds.maxY)
        val maxXMaxY = Point2D(textBounds.maxX, textBounds.maxY)
        val maxXMinY = Point2D(textBounds.maxX, textBounds.minY)
        val minXMinY = Point2D(textBounds.minX, textBounds.minY)
        minXMaxY.rotateAround(this.origin, rad)
        maxXMaxY.rotateAround(this.origin, rad)
        maxXMinY.rotateAround(this.origin, rad)
        minXMinY.rotateAround(this.origin, rad)

        val bounds = BoundingBox(minXMaxY, maxXMaxY, maxXMinY, minXMinY)
        bounds.normalize()
        return bounds
    }

    // The length of a vertical column: a cell of scaleX * fontSize plus charSpacing per
    // character, less the spacing after the last one.
    protected fun verticalLength() = text.length * (scaleX * fontSize + charSpacing) - charSpacing

    override fun scale(p: Point2D, sx: Double, sy: Double) {
        origin.scaleAround(p, sx, sy)
        clearCache()

        // With zero height only the origin moves, and the divisions by fontSize below are never
        // reached.
        if (GeometryUtils.nearlyEqual(fontSize, 0.0)) return

        val paint = TextPaint()
        paint.setStrokeWidth(0.0f)
        paint.setTextSize(this.fontSize.toFloat())
        paint.setTextScaleX(this.scaleX.toFloat())
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        paint.setLetterSpacing((this.charSpacing / this.fontSize).toFloat()) // 文字間隔
        val width = paint.measureText(this.text).toDouble()

        // 縦書きは90度回した向きで扱う
        val rad = GeometryUtils.toRadians(if (vertical) angle + 90 else angle)

        // Width vector (width, 0) and height vector (0, fontSize), rotated by the text angle
        var widthX = width
        var widthY = 0.0
        var heightX = 0.0
        var heightY = fontSize
        if (rad != 0.0) {
            val cos = cos(rad)
            val sin = sin(rad)
            // Rotates (width, 0) and (0, fontSize). At 90 degrees width becomes (0, width) and
            // height becomes (-fontSize, 0).
            widthX = width * cos - sin * 0.0
            widthY = cos * 0.0 + sin * width
            heightX = cos * 0.0 - fontSize * sin
            heightY = fontSize * cos + sin * 0.0
        }

        val scaledWidthX = widthX * sx
        val scaledWidthY = widthY * sy
        val scaledHeightX = heightX * sx
        val scaledHeightY = heightY * sy

        // Zero-width text, such as an empty string, keeps fontSize, scaleX and charSpacing
        // unchanged.
        if (!GeometryUtils.nearlyEqual(width, 0.0)) {
            // New height is the length of the scaled height vector; the width ratio is taken relative to it
            val heightRatio = hypot(scaledHeightX, scaledHeightY) / fontSize
            fontSize = hypot(scaledHeightX, scaledHeightY)
            val widthRatio = hypot(scaledWidthX, scaledWidthY) / width / heightRatio
            scaleX *= widthRatio
            charSpacing *= widthRatio
            clearCache()
        }
    }

    override fun translate(p: Point2D) {
        origin = origin.plus(p)
        clearCache()
    }

    /**
     * Rotates the origin around [point] and adds the rotation (converted to degrees) to the text angle.
     */
    override fun rotate(point: Point2D, rad: Double) {
        origin.rotateAround(point, rad)
        // 57.29577951308232 is 180 / π; π/2 radians adds 90 degrees.
        angle = GeometryUtils.normalizeAngle(angle + rad * 57.29577951308232)
        clearCache()
    }

    /**
     * Get the bounding rectangle of the unrotated text, moved according to its alignment.
     */
    fun getTextBounds(): BoundingBox {

        val paint = TextPaint()
        paint.setStrokeWidth(0.0f)
        paint.setTextSize(this.fontSize.toFloat() * 10)
        paint.setTextScaleX(this.scaleX.toFloat())
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        paint.setLetterSpacing((this.charSpacing / this.fontSize).toFloat())
        // Dividing by ten brings the width back to the same units as fontSize.
        val width = paint.measureText(this.text) / 10.0f // measured at ten times the text size
        val height = this.fontSize

        // BoundingBox copies the coordinates, so translating the box never moves origin.
        val topLeft = origin
        var textBounds = BoundingBox(
            topLeft,
            Point2D(topLeft.x + width, height + topLeft.y)
        )

        // The box is moved back by these offsets.
        var offsetX = 0.0

        // Column is alignment % 3 and row is alignment / 3. Alignment 5 means right and half
        // height, giving offsets (width, fontSize / 2). Rows of 3 or more, or negative values, get
        // no offset.
        when (alignment % 3) { // Horizontal 0=L, 1=C, 2=R
            1 -> offsetX = width * 0.5 // Center: half width
            2 -> offsetX = width.toDouble() // Right: full width
        }

        var offsetY = 0.0

        when (alignment / 3) { // Vertical offset: 0=none, 1=half height, 2=full height
            1 -> offsetY = this.fontSize * 0.5
            2 -> offsetY = this.fontSize
        }

        // Shifting by the negative offsets puts origin at the anchor; centred text spans origin.x
        // - width/2 to origin.x + width/2.
        textBounds.translate(Point2D(-offsetX, -offsetY))

        return textBounds
    }

}
