/*
 * Reads an Enko record: after the shared header come a point, five doubles and an Int flag, each
 * read once in order. Reordering any read shifts every later field and the records that follow.
 */
package com.fenverex.jw_cadviewer

import app.drawing.Point2D
import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataEnko : CData() {
    var mP0: Point2D = Point2D()
    var mRadius: Double = 0.0
    var mStartAngle: Double = 0.0
    var mArcAngle: Double = 0.0
    var mAngle: Double = 0.0
    var mFlatRate: Double = 0.0
    var mCircleFlag: Int = 0
    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        mP0.readFrom(ar)
        mRadius = ar.readDouble()
        mStartAngle = ar.readDouble()
        mArcAngle = ar.readDouble()
        mAngle = ar.readDouble()
        mFlatRate = ar.readDouble()
        mCircleFlag = ar.readInt32()
    }
}
