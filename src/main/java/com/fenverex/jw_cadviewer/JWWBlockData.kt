package com.fenverex.jw_cadviewer

import androidx.annotation.Keep
import app.drawing.BlockDef
import app.drawing.CadDocument
import app.drawing.DrawingDocument
import java.io.IOException
import java.util.Date

@Keep
class JWWBlockData {
    /**
     * Builds a block definition numbered by m_nNumber; records that createShape cannot convert are
     * dropped from its children.
     */
    fun convertBlockShapeEntity(d: CDataList, doc: CadDocument, header: DrawingDocument): BlockDef {
        val result = BlockDef(d.m_nNumber)

        // The block name may carry a numeric value after this marker
        val keyword = "@@SfigorgFlag@@"
        // Without the marker, name and sfigorgFlag are left unset. Text after the marker must be a
        // plain integer, or toInt throws NumberFormatException.
        val markerAt = d.m_strName.indexOf(keyword)
        if(markerAt != -1) {
            result.name = d.m_strName.substring(0, markerAt)
            result.sfigorgFlag = d.m_strName.substring(markerAt + keyword.length).toInt()
        }
        val timestamp = Date()
        // m_time is in seconds. Widening to Long before multiplying avoids Int overflow:
        // 1,700,000,000 s becomes 1,700,000,000,000 ms.
        timestamp.time = d.m_time.toLong() * 1000L
        result.id = timestamp.time

        d.m_DataList.forEach {
            JWWData.createShape(it, doc, header)?.let { se->
                result.children.add(se)
            }
        }
        return result
    }

    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    fun read(ar: MfcArchive, doc: CadDocument, header: DrawingDocument) {
        val count = ar.readCount()

        for (i in 0 until count) {
            // Objects that are not CDataList are still read from the archive, then skipped.
            val d = (ar.readObject(true) as? CDataList)?: continue
            val block = convertBlockShapeEntity(d, doc, header)
            doc.viewport.blocks.add(block)
        }
    }
}
