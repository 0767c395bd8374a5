/*
 * Reads a block record: the shared CData header, then a point, three doubles and m_nNumber, in
 * exactly that stream order.
 */
package com.fenverex.jw_cadviewer

import app.drawing.Point2D
import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataBlock : CData() {
    var m_nNumber = 0
    var m_DPKijunTen: Point2D = Point2D()
    var m_dBairitsuX = 1.0
    var m_dBairitsuY = 1.0
    var m_radKaitenKaku = 0.0

    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        // The point is filled in place. It must be read before the doubles, or every later field
        // shifts.
        m_DPKijunTen.readFrom(ar)
        m_dBairitsuX = ar.readDouble()
        m_dBairitsuY = ar.readDouble()
        m_radKaitenKaku = ar.readDouble()
        m_nNumber = ar.readInt32()
    }
}
