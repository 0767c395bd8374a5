/*
 * Reads a Moji record: after the shared header come two points, a count, four doubles and two
 * strings decoded by readCString.
 */
package com.fenverex.jw_cadviewer

import app.drawing.Point2D
import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataMoji : CData() {

    var mP1: Point2D = Point2D()
    var mP2: Point2D = Point2D()
    var m_nMojiShu = 0
    var m_string = ""
    var m_dSizeX = 0.0
    var m_dSizeY = 0.0
    var m_dKankaku = 0.0
    var m_degKakudo = 0.0
    var m_strFontName = ""

    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        mP1.readFrom(ar)
        mP2.readFrom(ar)
        m_nMojiShu = ar.readInt32()
        m_dSizeX = ar.readDouble()
        m_dSizeY = ar.readDouble()
        m_dKankaku = ar.readDouble()
        m_degKakudo = ar.readDouble()
        // The font name comes before the text in the stream, the reverse of the field declaration
        // order.
        m_strFontName = ar.readCString()
        m_string = ar.readCString()
    }
}
