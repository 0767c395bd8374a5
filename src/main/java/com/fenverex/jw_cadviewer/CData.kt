/*
 * Base for the drawing records: serialize reads the shared header from an MfcArchive in fixed
 * order, and each subclass shown calls it first, before reading its own fields.
 */
package com.fenverex.jw_cadviewer

import androidx.annotation.Keep
import java.io.IOException

@Keep
abstract class CData : MfcObject() {
    var m_lGroup = 0
    var m_nLayer: Short = 0
    var m_nGLayer: Short = 0
    var m_sFlg: Short = 0
    var m_nPenStyle: Byte = 0
    var m_nPenColor: Short = 0
    var m_nPenWidth: Short = 0

    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        m_lGroup = ar.readInt32()
        m_nPenStyle = ar.readByte()
        m_nPenColor = ar.readInt16()
        // A positive sVersion overrides the archive version. With sVersion 0 and ar.mVersion 351
        // the width is read; with sVersion 300 it is skipped and m_nPenWidth stays 0.
        if ((sVersion.takeIf { it > 0} ?: ar.mVersion) >= 351) {
            m_nPenWidth = ar.readInt16()
        }
        m_nLayer = ar.readInt16()
        m_nGLayer = ar.readInt16()
        m_sFlg = ar.readInt16()
    }

    /**
     * sVersion is shared by every instance, and 0 means the archive's own version is used.
     */
    companion object {
        @JvmField
        var sVersion = 0
    }
}
