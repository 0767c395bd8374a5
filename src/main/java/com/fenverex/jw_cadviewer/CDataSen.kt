/*
 * Reads a Sen record: the shared header, then two points read in place.
 */
package com.fenverex.jw_cadviewer

import app.drawing.Point2D
import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataSen : CData() {
    var mP1: Point2D = Point2D()
    var mP2: Point2D = Point2D()
    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        mP1.readFrom(ar)
        mP2.readFrom(ar)
    }
}
