/*
 * Reads a Solid record: after the shared header come four points. When the pen color is 10, four
 * more bytes follow that give m_Color.
 */
package com.fenverex.jw_cadviewer

import app.drawing.Point2D
import android.graphics.Color
import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataSolid : CData() {
    var mStart: Point2D = Point2D()
    var mEnd: Point2D = Point2D()
    var m_Color = 0
    var mDPoint2: Point2D = Point2D()
    var mDPoint3: Point2D = Point2D()
    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        mStart.readFrom(ar)
        mEnd.readFrom(ar)
        mDPoint2.readFrom(ar)
        mDPoint3.readFrom(ar)

        // Pen color 10 carries an explicit RGB value; the fourth byte is skipped
        if (10.toShort() == m_nPenColor) {
            val r = ar.readByte().toInt() and 0xFF
            val g = ar.readByte().toInt() and 0xFF
            val b = ar.readByte().toInt() and 0xFF
            ar.readByte()
            // For bytes 0x12, 0x34, 0x56, Color.rgb gives an opaque color from those channels. For
            // any other pen color, no extra bytes are read and m_Color stays 0.
            m_Color = Color.rgb(r, g, b)
        }

    }
}
