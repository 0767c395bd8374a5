/*
 * Reads a list record: after the header come number, flag, time and name, then a count of nested
 * records, each read through readObject and added to m_DataList.
 */
package com.fenverex.jw_cadviewer

import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataList : CData() {
    var m_nNumber = 0
    var m_bReffered = false
    var m_time: Long = 0
    var m_strName = ""
    var m_DataList: MutableList<CData> = ArrayList()

    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        m_nNumber = ar.readInt32()
        val refInt = ar.readInt32()
        // Any nonzero value counts as true.
        m_bReffered = refInt != 0
        // Masking keeps the 32-bit value unsigned, so a read of -1 becomes 4294967295.
        m_time = ar.readInt32().toLong() and 0xFFFFFFFF
        m_strName = ar.readCString()
        val count = ar.readCount()
        for (i in 0 until count) {
            // A child that is not a CData throws ClassCastException. The list is not cleared
            // first, so a second call appends.
            val obj = ar.readObject(true) as CData
            m_DataList.add(obj)
        }
    }
}
