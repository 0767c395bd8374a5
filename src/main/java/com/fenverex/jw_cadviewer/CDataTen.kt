/*
 * Reads a Ten record: the shared header, a point and an Int. Pen style 100 adds a code and two
 * doubles.
 */
package com.fenverex.jw_cadviewer

import app.drawing.Point2D
import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataTen : CData() {
    var mP0: Point2D = Point2D()
    var m_nCode = 0
    var m_radKaitenKaku = 0.0

    var m_bKariten = 0

    var m_dBairitsu = 1.0
    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        mP0.readFrom(ar)
        m_bKariten = ar.readInt32()

        // When the pen style is not 100, m_nCode stays 0, m_radKaitenKaku stays 0.0 and
        // m_dBairitsu stays 1.0.
        if (100.toByte() == m_nPenStyle) {
            m_nCode = ar.readInt32()
            m_radKaitenKaku = ar.readDouble()
            m_dBairitsu = ar.readDouble()
        }
    }
}
