/*
 * Reads a Sunpou record: after its own header come a nested line and text record, each with its
 * own header. From version 420 onward, a Short, two more lines and four points follow. The first
 * two records are also added to m_Data.
 */
package com.fenverex.jw_cadviewer

import androidx.annotation.Keep
import java.io.IOException

@Keep
class CDataSunpou : CData() {
    val m_Data: MutableList<CData> = ArrayList()
    var m_bSxfMode: Short = 0
    var m_Sen = CDataSen()
    var m_Moji = CDataMoji()
    var m_SenHo1 = CDataSen()
    var m_SenHo2 = CDataSen()
    var m_Ten1 = CDataTen()
    var m_Ten2 = CDataTen()
    var m_TenHo1 = CDataTen()
    var m_TenHo2 = CDataTen()
    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun serialize(ar: MfcArchive) {
        super.serialize(ar)

        // The nested serialize calls run the CData header read again, so each nested record
        // carries its own layer and pen fields.
        m_Sen.serialize(ar)
        m_Moji.serialize(ar)
        m_Data.add(m_Sen)
        m_Data.add(m_Moji)

        // This uses the same override rule as CData. Below 420, the two extra CDataSen and four
        // CDataTen keep their constructed defaults.
        if ((sVersion.takeIf { it > 0} ?: ar.mVersion) >= 420) {
            m_bSxfMode = ar.readInt16()
            m_SenHo1.serialize(ar)
            m_SenHo2.serialize(ar)
            m_Ten1.serialize(ar)
            m_Ten2.serialize(ar)
            m_TenHo1.serialize(ar)
            m_TenHo2.serialize(ar)
        }
    }
}
