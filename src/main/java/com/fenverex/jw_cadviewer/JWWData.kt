/*
 * Converts drawing records read from an MFC archive into figures of the app's drawing model. read
 * takes an object count from the archive, reads each object, passes every CData record to
 * createShape and adds each non-null result to the document through addShape. createShape picks a
 * figure type by the record's runtime class name, fills geometry from the record, and uses header
 * to turn pen color, style and width indexes into drawing values. Group records recurse into
 * createShape, and JWWBlockData uses it to build block children. Bitmap references in text records
 * are resolved through resolveInside against the cache directory or the drawing's own folder.
 */
package com.fenverex.jw_cadviewer

import android.content.ContentResolver
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.Keep
import app.drawing.ArcBandShape
import app.drawing.EllipseArcShape
import app.drawing.BitmapShape
import app.drawing.BlockInsert
import app.drawing.CadDocument
import app.drawing.CircleShape
import app.drawing.DrawingDocument
import app.drawing.EllipseShape
import app.drawing.Figure
import app.drawing.GeometryUtils
import app.drawing.GroupShape
import app.drawing.LineShape
import app.drawing.Polyline
import app.drawing.Size2D
import app.drawing.SingleText
import java.io.File
import java.io.IOException
import java.util.Date

/**
 * Conversion lives in the companion object, so it can be called without an instance, as
 * JWWBlockData does; only read needs an instance.
 */
@Keep
class JWWData {

    companion object {
        /**
         * Both paths are made canonical, so ".." segments and links are resolved before the prefix
         * test. With base /a/b, "img/x.bmp" gives /a/b/img/x.bmp and is returned, while "../x.bmp"
         * gives /a/x.bmp and returns null. The added separator keeps /a/bc from passing as inside
         * /a/b, and the base itself is rejected. An IOException while resolving also yields null.
         */
        private fun resolveInside(base: File, child: String): File? {
            return try {
                val dir = base.canonicalFile
                val file = File(dir, child).canonicalFile
                if (file.path.startsWith(dir.path + File.separator)) file else null
            } catch (e: IOException) {
                null
            }
        }

        /**
         * The branch is chosen by the class's simple name as a string, so any type whose name is
         * not listed, including a subclass, falls to the final branch and returns null. Callers
         * drop null results. penType packs the two layer numbers as gLayer * 16 + layer. For
         * example, group layer 2 and layer 5 give 37 (0x25).
         */
        fun createShape(data: CData, doc: CadDocument, header: DrawingDocument): Figure? {
            return when(data.javaClass.simpleName) {
                "CDataSunpou" -> {
                    val linesp = data as CDataSunpou
                    val shape = GroupShape()
                    shape.penType = linesp.m_nGLayer * 0x10 + linesp.m_nLayer
                    linesp.m_Data.forEach {
                        createShape(it, doc, header)?.let { se ->
                            se.penType = shape.penType
                            shape.addChild(se)
                            // The group's cache is cleared after every child is added.
                            shape.clearCache()
                        }
                    }
                    shape
                }

                "CDataSen" -> {
                    val line = data as CDataSen
                    val shape = LineShape()

                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                    shape.start = line.mP1
                    shape.end = line.mP2
                    // The header maps the record's color, style and width indexes to drawing
                    // values, and it decides the auxiliary flag from the color and style together.
                    shape.strokeColor = header.getPenColor(line.m_nPenColor)
                    shape.dashPattern = header.getLineDashes(line.m_nPenStyle)
                    shape.strokeWidth = header.getPenWidth(line.m_nPenWidth)
                    shape.auxiliaryLine = header.isAuxiliaryLine(line.m_nPenColor, line.m_nPenStyle)
                    shape
                }

                "CDataTen" -> {
                    val circle = data as CDataTen
                    val shape = CircleShape()

                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                    shape.center = circle.mP0
                    shape.colorIndex = header.getPenColor(circle.m_nPenColor)
                    // The auxiliary test passes style 1 here, not the record's own pen style.
                    shape.auxiliaryLine = header.isAuxiliaryLine(circle.m_nPenColor, 1)
                    shape
                }

                "CDataEnko" -> {
                    val enko = data as CDataEnko

                    // A nonzero flag gives a whole ellipse and zero gives an arc. Angles are
                    // stored in radians and converted to degrees, so an mAngle of π/2 becomes 90.
                    if(enko.mCircleFlag != 0) {
                        val shape = EllipseShape()

                        shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                        shape.center = enko.mP0
                        shape.radius = enko.mRadius
                        shape.aspectRatio = enko.mFlatRate
                        shape.rotationAngle = enko.mAngle * (180.0 / Math.PI)
                        shape.penColor = header.getPenColor(enko.m_nPenColor)
                        shape.dashPattern = header.getLineDashes(enko.m_nPenStyle)
                        shape.penWidth = header.getPenWidth(enko.m_nPenWidth)
                        shape.auxiliaryLine = header.isAuxiliaryLine(enko.m_nPenColor, enko.m_nPenStyle)
                        shape
                    } else {
                        val shape = EllipseArcShape()

                        shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                        shape.center = enko.mP0
                        shape.radius = enko.mRadius
                        shape.aspectRatio = enko.mFlatRate
                        shape.rotationAngle = enko.mAngle * (180.0 / Math.PI)
                        // Start and sweep use the same conversion. An mArcAngle of π gives a sweep
                        // of 180.
                        shape.startAngle = enko.mStartAngle * (180.0 / Math.PI)
                        shape.sweepAngle = enko.mArcAngle * (180.0 / Math.PI)
                        shape.penColor = header.getPenColor(enko.m_nPenColor)
                        shape.dashPattern = header.getLineDashes(enko.m_nPenStyle)
                        shape.penWidth = header.getPenWidth(enko.m_nPenWidth)
                        shape.auxiliaryLine = header.isAuxiliaryLine(enko.m_nPenColor, enko.m_nPenStyle)
                        shape
                    }
                }

                "CDataMoji" -> {
                    val moji = data as CDataMoji

                    // Text of the form "^@BM<path>,<width>,<height>" refers to a bitmap image
                    if(moji.m_string.startsWith("^@BM")) {
                        // Dropping the four marker characters and splitting on commas turns
                        // "^@BM%temp%a.bmp,100,50" into ["%temp%a.bmp", "100", "50"].
                        val t = moji.m_string.substring(4)
                        val tmp = t.split(',')
                        val bmpPath = tmp[0].replace("\\", "/")
                        Log.d("JWW_BMP", bmpPath)
                        // A "%temp%" prefix (six characters) means the rest of the path is
                        // resolved inside the app's cache directory.
                        val bmp = if (bmpPath.startsWith("%temp%")) {
                            resolveInside(doc.context.cacheDir, bmpPath.substring(6))
                        } else {
                            // Any other path is relative to the folder of the open drawing, so a
                            // null document URI throws here.
                            val uri = doc.uri!!
                            val dirpath = when(uri.scheme) {
                                ContentResolver.SCHEME_CONTENT -> {
                                    // For content URIs, the file path is taken from the DATA
                                    // column of the first row. A null cursor or an empty result
                                    // leaves the path null.
                                    doc.context.contentResolver.query(
                                        uri,
                                        arrayOf(MediaStore.Images.Media.DATA),
                                        null, null, null
                                    )
                                        ?.use { c ->
                                            if (c.moveToFirst()) c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
                                        }
                                }

                                ContentResolver.SCHEME_FILE -> {
                                    uri.path
                                }

                                else -> {
                                    null
                                }
                            }
                            if (dirpath != null) {
                                // The bitmap path is resolved inside the parent directory of the
                                // drawing file. A drawing at /d/plan.jww with "img/a.bmp" gives
                                // /d/img/a.bmp.
                                File(dirpath).parentFile?.let { resolveInside(it, bmpPath) }
                            } else {
                                null
                            }
                        }
                        // If no file was resolved, the record falls through and becomes a plain
                        // text figure showing the raw "^@BM…" string. No check is made that the
                        // file exists.
                        if(bmp != null) {
                            Log.d("JWW_BMP", bmp.absolutePath)
                            // The second and third fields become the image size. Missing fields
                            // throw IndexOutOfBoundsException, and non-numeric ones throw
                            // NumberFormatException.
                            val scaleX = tmp[1].toDouble()
                            val scaleY = tmp[2].toDouble()
                            val shape = BitmapShape()
                            shape.filePath = bmp.absolutePath
                            shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                            shape.size = Size2D(scaleX, scaleY)
                            shape.angle = moji.m_degKakudo
                            shape.origin = moji.mP1
                            // This returns from createShape itself, skipping the text branch
                            // below.
                            return shape
                        }
                    }

                    val shape = SingleText()

                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer

                    shape.fontName = moji.m_strFontName
                    shape.fontSize = moji.m_dSizeY
                    // Horizontal stretch is width over height. A size of 3 by 4 gives 0.75.
                    shape.scaleX = moji.m_dSizeX / moji.m_dSizeY
                    shape.charSpacing = moji.m_dKankaku
                    shape.angle = moji.m_degKakudo
                    shape.text = moji.m_string
                    shape.color = header.getPenColor(moji.m_nPenColor)
                    shape.origin = moji.mP1
                    // Bit 0x20 of the flag byte marks vertical text.
                    shape.vertical = (moji.m_sFlg.toInt() and 0x20) != 0
                    shape.auxiliaryLine = header.isAuxiliaryLine(moji.m_nPenColor, 1)

                    // 혹시 글자 크기가 원본과 다를 떄에 대한 처리
                    val change = moji.mP2 - moji.mP1
                    // The measured text width is compared with the distance from mP1 to mP2. If
                    // the distance is 20 and the width is 16, the factor is 1.25, so a scaleX of
                    // 0.75 becomes 0.9375 and a spacing of 1 becomes 1.25. A width near zero skips
                    // this step, which avoids the division, and so does a factor near zero.
                    val content = shape.getTextBounds()
                    if(!GeometryUtils.nearlyEqual(content.getWidth(), 0.0)) {
                        val factor = change.length() / content.getWidth()
                        if(!GeometryUtils.nearlyEqual(factor, 0.0)) {
                            shape.scaleX *= factor
                            shape.charSpacing *= factor
                        }
                    }
                    shape
                }

                "CDataBlock" -> {
                    val blockInsert = data as CDataBlock
                    val shape = BlockInsert()

                    // Links to the block definition with this number. Those definitions are stored
                    // in doc.viewport.blocks when block data is read.
                    shape.attachTo(blockInsert.m_nNumber, doc.viewport)

                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                    shape.origin = blockInsert.m_DPKijunTen
                    shape.scaleX = blockInsert.m_dBairitsuX
                    shape.scaleY = blockInsert.m_dBairitsuY
                    // The rotation is converted from radians to degrees. A rotation of π gives
                    // 180.
                    shape.rotation = blockInsert.m_radKaitenKaku * 180.0 / Math.PI
                    // Attributes are kept when bit 0x40 of the pen style is clear.
                    shape.keepAttributes = (blockInsert.m_nPenStyle.toInt() and 0x40) == 0
                    shape
                }

                "CDataSolid" -> {
                    val solid = data as CDataSolid
                    // Color index 10 means the record's own m_Color is used, not a header palette
                    // entry.
                    val penColor = if(solid.m_nPenColor.toInt() == 10) {
                        solid.m_Color
                    } else {
                        header.getPenColor(solid.m_nPenColor)
                    }
                    // The pen style selects the kind of filled shape
                    when {
                        // The pen style is a signed byte, so negative values also reach this
                        // polygon branch.
                        solid.m_nPenStyle < 101 -> {
                            val shape = Polyline()
                            shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                            shape.strokeColor = penColor
                            shape.fillColor = penColor
                            shape.strokeWidth = 0.0f

                            // The outline has three or four corners. When mDPoint3 equals mStart,
                            // the fourth point is left out and the fill is a triangle.
                            shape.points.add(solid.mStart)
                            shape.points.add(solid.mEnd)
                            shape.points.add(solid.mDPoint2)
                            if(solid.mStart != solid.mDPoint3) {
                                shape.points.add(solid.mDPoint3)
                            }
                            shape
                        }
                        solid.m_nPenStyle == 101.toByte() -> {
                            // Exact matches on mDPoint3.y pick the variant: 100 gives a filled
                            // ellipse. -1, 0 and 5 give arcs that differ only in closeType (1, 16,
                            // 32). Any other value gives null.
                            when(solid.mDPoint3.y) {
                                // The comparisons are exact floating-point matches. The ellipse
                                // reuses point fields: center from mStart, radius and aspect ratio
                                // from mEnd.x and mEnd.y, and rotation from mDPoint2.x in radians.
                                100.0 -> {
                                    val shape = EllipseShape()

                                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                                    shape.fillColor = penColor
                                    shape.center = solid.mStart
                                    shape.radius = solid.mEnd.x
                                    shape.aspectRatio = solid.mEnd.y
                                    shape.rotationAngle = solid.mDPoint2.x * (180.0 / Math.PI)
                                    shape
                                }
                                -1.0 -> {
                                    // For arcs, the start angle comes from mDPoint2.y and the
                                    // sweep from mDPoint3.x, both converted from radians.
                                    val shape = EllipseArcShape()
                                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                                    shape.fillColor = penColor
                                    shape.center = solid.mStart
                                    shape.radius = solid.mEnd.x
                                    shape.aspectRatio = solid.mEnd.y
                                    shape.rotationAngle = solid.mDPoint2.x * (180.0 / Math.PI)
                                    shape.startAngle = solid.mDPoint2.y * (180.0 / Math.PI)
                                    shape.sweepAngle = solid.mDPoint3.x * (180.0 / Math.PI)
                                    shape.closeType = 1
                                    shape
                                }
                                0.0 -> {
                                    val shape = EllipseArcShape()
                                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                                    shape.fillColor = penColor
                                    shape.center = solid.mStart
                                    shape.radius = solid.mEnd.x
                                    shape.aspectRatio = solid.mEnd.y
                                    shape.rotationAngle = solid.mDPoint2.x * (180.0 / Math.PI)
                                    shape.startAngle = solid.mDPoint2.y * (180.0 / Math.PI)
                                    shape.sweepAngle = solid.mDPoint3.x * (180.0 / Math.PI)
                                    shape.closeType = 16
                                    shape
                                }
                                5.0 -> {
                                    val shape = EllipseArcShape()
                                    shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                                    shape.fillColor = penColor
                                    shape.center = solid.mStart
                                    shape.radius = solid.mEnd.x
                                    shape.aspectRatio = solid.mEnd.y
                                    shape.rotationAngle = solid.mDPoint2.x * (180.0 / Math.PI)
                                    shape.startAngle = solid.mDPoint2.y * (180.0 / Math.PI)
                                    shape.sweepAngle = solid.mDPoint3.x * (180.0 / Math.PI)
                                    shape.closeType = 32
                                    shape
                                }
                                else -> {
                                    null
                                }
                            }
                        }
                        // Styles 105 and 106 both build an arc band. Style 106 also sets clampMode
                        // to 1, and style 105 leaves the default.
                        solid.m_nPenStyle == 105.toByte() || solid.m_nPenStyle == 106.toByte() -> {
                            val shape = ArcBandShape()
                            shape.penType = data.m_nGLayer * 0x10 + data.m_nLayer
                            shape.fillColor = penColor
                            shape.center = solid.mStart
                            shape.radius = solid.mEnd.x
                            shape.aspectRatio = solid.mEnd.y
                            shape.rotationAngle = solid.mDPoint2.x * (180.0 / Math.PI)
                            shape.startAngle = solid.mDPoint2.y * (180.0 / Math.PI)
                            shape.sweepAngle = solid.mDPoint3.x * (180.0 / Math.PI)
                            // mDPoint3.y is taken as the inner radius. An outer radius of 10 with
                            // 7 gives a band 3 wide.
                            shape.bandWidth = (shape.radius - solid.mDPoint3.y)
                            if(solid.m_nPenStyle == 106.toByte()) {
                                shape.clampMode = 1
                            }
                            shape
                        }
                        else -> {null}
                    }
                }

                else -> {null}
            }
        }
    }

    /**
     * Reads this section's top-level figures into the document.
     */
    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    fun read(ar: MfcArchive, doc: CadDocument, header: DrawingDocument) {
        val count = ar.readCount()
        val shapes = doc.shapes
        // All three shape lists are replaced, so any figures already in doc.shapes are discarded
        // before this section is added. The main list is sized for count entries.
        shapes.shapes = ArrayList(count)
        shapes.filledShapes = ArrayList()
        shapes.bitmaps = ArrayList()

        val startTime = Date().time
        for (i in 0 until count) {
            // Objects that are not CData are still read from the archive, which keeps the stream
            // position right, but they are skipped.
            val data = (ar.readObject(true)) as? CData ?: continue
            Companion.createShape(data, doc, header)?.let { shape ->
                doc.addShape(shape)
            }
        }
        // Logs the elapsed read time in milliseconds.
        Log.d("Time log", "jww_read:${Date().time-startTime}")
    }
}
