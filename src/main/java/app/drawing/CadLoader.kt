/*
 * Reads a binary drawing from a document URI and fills the document with line, ellipse, arc, text
 * and point shapes. The sections are read in a fixed order: a text header with a fingerprint,
 * numeric header tokens, pen tables, group and layer data, then the shape records, text, and layer
 * and group names. Every record coordinate passes through transformPoint, which uses the scale and
 * origin that load sets from the header before any shape is read. Header, scale, origin and
 * penTable are instance state, so each call to load overwrites them.
 */
package app.drawing

import java.io.BufferedInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

class CadLoader {

    /**
     * Filled in as load goes. The hidden and locked flags set from the fingerprint decide how
     * later sections are read.
     */
    var header = CadHeader()

    /**
     * Both are set from the paper size before the shapes are parsed. Until then, transformPoint
     * leaves coordinates unchanged.
     */
    var scale = 1.0
    var origin = Point2D(0.0, 0.0)

    /**
     * There are eleven entries. load overwrites the pen, width, height and space of every entry
     * from the file. Text records pick an entry by their character-size index.
     */
    val penTable = arrayOf(
        PenSpec(1, 4.0, 4.0, 0.0),
        PenSpec(1, 2.0, 2.2, 0.0),
        PenSpec(1, 2.5, 2.5, 0.0),
        PenSpec(2, 3.0, 3.0, 0.5),
        PenSpec(2, 4.0, 4.0, 0.5),
        PenSpec(3, 5.0, 5.0, 0.5),
        PenSpec(3, 6.0, 6.0, 1.0),
        PenSpec(4, 7.0, 7.0, 1.0),
        PenSpec(4, 8.0, 8.0, 1.0),
        PenSpec(7, 10.0, 10.0, 1.0),
        PenSpec(3, 5.0, 5.0, 0.5)
    )

    /**
     * A null URI or a null stream returns at once and leaves the document unchanged. A file that
     * fails the header check is closed after the header has been read.
     */
    fun load(doc: CadDocument) {
        val uri = doc.uri ?: return
        val cr = doc.context.contentResolver
        val inputStream = cr.openInputStream(uri) ?: return
        // A read or skip may stop short of the count asked for (a pipe does), so both go on until
        // the count is reached or the stream ends, and the records stay aligned.
        val reader = object : BufferedInputStream(inputStream) {
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                var n = 0
                // super.read returning 0 or -1 turns into null through takeIf and stops the loop.
                // The count gathered is returned, which at end of stream can be less than len, or
                // 0 instead of -1.
                while (n < len) n += super.read(b, off + n, len - n).takeIf { it > 0 } ?: break
                return n
            }
            override fun skip(n: Long): Long {
                var done = 0L
                while (done < n) done += super.skip(n - done).takeIf { it > 0 } ?: break
                return done
            }
        }
        val sjis = Charset.forName("Shift_JIS")

        // --- Header Parsing ---
        val buf = ByteArray(20)
        reader.read(buf, 0, 20)
        var isValid = false
        
        // The first 20 bytes, decoded as Shift_JIS, must match exactly. The next 20 bytes then
        // choose one of three accepted variants. Any other value leaves isValid false.
        if (String(buf, sjis) == "jw_cad(c)data.......") {
            reader.read(buf, 0, 20)
            val fingerprint = String(buf, sjis)
            when (fingerprint) {
                "a...................", "a.f.m...............", "a...m..............." -> {
                    // The flags matter later. hidden picks 2-byte integer group scales over 4-byte
                    // floats, and locked skips reading viewportSize.
                    if (fingerprint == "a...................") {
                         header.hidden = true
                         header.locked = true
                    } else if (fingerprint == "a.f.m...............") {
                         header.hidden = false
                    } else if (fingerprint == "a...m...............") {
                         header.hidden = true
                    }
                    // 160 bytes are skipped after the fingerprint, which leaves the stream at the
                    // start of the numeric header text.
                    reader.skip(160L)
                    isValid = true
                }
            }
        }

        if (isValid) {
            val bbuf = ByteArray(200)
            reader.read(bbuf, 0, 200)
            // The 200 bytes are split on runs of spaces, commas, tabs and newlines. Fields are
            // then taken by fixed token position, so a missing token throws.
            val headerTokens = String(bbuf, sjis).split("[ ,\\t\\n]+".toRegex())
            header.lineCount = headerTokens[0].toInt()
            header.arcCount = headerTokens[1].toInt()
            header.textCount = headerTokens[2].toInt()
            header.pointCount = headerTokens[3].toInt()
            // parsed but unused
            headerTokens[4].toInt()
            headerTokens[9].toDouble()
            header.scaleIndex = headerTokens[10].toInt()
            header.layerTotal = headerTokens[11].toInt()
            header.origin.x = headerTokens[14].toDouble()
            header.origin.y = headerTokens[15].toDouble()
            // For locked files, viewportSize keeps whatever value CadHeader already holds.
            if (!header.locked) header.viewportSize = headerTokens[30].toInt()
            
            reader.skip(200)
            
            // The buffer is zeroed so that a short read leaves zeros, not leftover header text,
            // after the font data.
            bbuf.fill(0)
            reader.read(bbuf, 0, bbuf.size)
            val fontTokens = String(bbuf, sjis).split("[ ,\\t\\n]+".toRegex())
            val lcdLeft = fontTokens[0].split(":")
            val lcdTop = fontTokens[1].split(":")
            // Each token has the form "high:low" in hex. For example, "12:3" gives 0x12 * 16 + 3 =
            // 291. The end minus the start gives the size of the text pool read later.
            header.textPoolStart = lcdLeft[0].toInt(16) * 0x10 + lcdLeft[1].toInt(16)
            header.textPoolEnd = lcdTop[0].toInt(16) * 0x10 + lcdTop[1].toInt(16)
        }
        // Not a jwc file: nothing after the header is read.
        if (!isValid) {
            reader.close()
            return
        }

        // The viewport is built from the header here, and built again at the end once the layer
        // and group names are filled in.
        doc.setViewport(JwcViewport(header))
        val paperSize = header.paperSizeFor()
        // File units are mapped to paper units. The origin is moved to minus half the paper size,
        // so that file (0,0) lands at the paper centre. For example, with scale 2 and origin.x
        // -50, a file x of 100 becomes 150.
        scale = paperSize.width / header.viewportSize
        origin = Point2D(-header.paperSizeFor().width / 2.0, -header.paperSizeFor().height / 2.0)
        
        // 909 bytes are skipped to reach the pen blocks.
        reader.skip(909)
        
        // Pens
        var rbuf = ByteArray(22)
        // There are four blocks in order: pen, width, height and space. Each holds eleven
        // little-endian shorts, 22 bytes, one per penTable entry.
        reader.read(rbuf, 0, rbuf.size)
        var bufv = ByteBuffer.wrap(rbuf)
        for (i in 0 until 11) {
            penTable[i].pen = bufv.order(ByteOrder.LITTLE_ENDIAN).getShort(i * 2).toInt()
        }
        reader.read(rbuf, 0, rbuf.size)
        bufv = ByteBuffer.wrap(rbuf)
        for (i in 0 until 11) {
            // Width, height and space are stored in tenths. For example, a raw 25 becomes 2.5.
            penTable[i].width = bufv.order(ByteOrder.LITTLE_ENDIAN).getShort(i * 2).toDouble() * 0.1
        }
        reader.read(rbuf, 0, rbuf.size)
        bufv = ByteBuffer.wrap(rbuf)
        for (i in 0 until 11) {
            penTable[i].height = bufv.order(ByteOrder.LITTLE_ENDIAN).getShort(i * 2).toDouble() * 0.1
        }
        reader.read(rbuf, 0, rbuf.size)
        bufv = ByteBuffer.wrap(rbuf)
        for (i in 0 until 11) {
            penTable[i].space = bufv.order(ByteOrder.LITTLE_ENDIAN).getShort(i * 2).toDouble() * 0.1
        }

        // Layer/Group meta
        val rz = ByteArray(256)
        if (header.hidden) {
            for (i in 0 until 16) {
                reader.read(rz, 0, 2)
                // The two bytes are assembled little-endian. For example, 0x64 0x00 gives 100, and
                // a scale of 0.01.
                var d = (rz[0].toInt() and 0xFF) + (rz[1].toInt() and 0xFF) * 256
                // A zero divisor is replaced by 1 so the reciprocal stays finite.
                if (d <= 0) d = 1
                header.groupScales[i] = 1.0 / d.toDouble()
            }
        } else {
            for (i in 0 until 16) {
                reader.read(rz, 0, 4)
                var d = ByteBuffer.wrap(rz).order(ByteOrder.LITTLE_ENDIAN).getFloat(0)
                // Zero or negative floats also fall back to 1, giving a scale of 1.0.
                if (d <= 0) d = 1.0f
                header.groupScales[i] = 1.0 / d.toDouble()
            }
        }
        
        reader.skip(16L)
        reader.skip(256L)
        
        reader.read(rz, 0, 16)
        // Any nonzero byte counts as visible, for each of the 16 groups and, below, each of the
        // 256 layers.
        for (i in 0 until 16) header.groupVisible[i] = (rz[i] != 0.toByte())
        
        reader.read(rz, 0, 256)
        for (i in 0 until 256) header.layerVisible[i] = (rz[i] != 0.toByte())
        
        reader.skip(16L)

        // --- Shape Parsing ---
        rbuf = ByteArray(22)
        // Line records are 22 bytes: four floats for the two end points, then the dash, type and
        // pen bytes at 16 to 18. The last bytes are not read.
        for (i in 0 until header.lineCount) {
            reader.read(rbuf, 0, rbuf.size)
            bufv = ByteBuffer.wrap(rbuf)
            val x1 = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(0)
            val y1 = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(4)
            val x2 = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(8)
            val y2 = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(12)
            val dash = bufv.order(ByteOrder.LITTLE_ENDIAN).get(16).toInt() and 0xFF
            val type = bufv.order(ByteOrder.LITTLE_ENDIAN).get(17).toInt() and 0xFF
            val pen = bufv.order(ByteOrder.LITTLE_ENDIAN).get(18).toInt() and 0xFF
            val shape = LineShape()
            shape.start = transformPoint(x1, y1)
            shape.end = transformPoint(x2, y2)
            shape.strokeColor = header.colorFor(type)
            shape.dashPattern = header.dashFor(dash)
            shape.auxiliaryLine = header.isAuxiliaryLine(type, dash)
            shape.strokeWidth = 1.0f
            shape.penType = pen
            doc.addShape(shape)
        }
        
        rbuf = ByteArray(32)
        // Arc records are 32 bytes: centre, radius, an unsigned 16-bit ratio at 12, and three
        // unsigned 32-bit angles at 14, 18 and 22. Widening to Long with a mask keeps large raw
        // angles from turning negative.
        for (i in 0 until header.arcCount) {
            reader.read(rbuf, 0, rbuf.size)
            bufv = ByteBuffer.wrap(rbuf)
            val cx = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(0)
            val cy = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(4)
            val r = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(8)
            val ratio = bufv.order(ByteOrder.LITTLE_ENDIAN).getShort(12).toInt() and 0xFFFF
            val sAng = bufv.order(ByteOrder.LITTLE_ENDIAN).getInt(14).toLong() and 0xFFFFFFFFL
            val eAng = bufv.order(ByteOrder.LITTLE_ENDIAN).getInt(18).toLong() and 0xFFFFFFFFL
            val rot = bufv.order(ByteOrder.LITTLE_ENDIAN).getInt(22).toLong() and 0xFFFFFFFFL
            val dash = bufv.order(ByteOrder.LITTLE_ENDIAN).get(26).toInt() and 0xFF
            val type = bufv.order(ByteOrder.LITTLE_ENDIAN).get(27).toInt() and 0xFF
            val pen = bufv.order(ByteOrder.LITTLE_ENDIAN).get(28).toInt() and 0xFF
            
            val arcEntity: EllipseShape
            // Equal start and end angles mean a full ellipse with no sweep. Otherwise the record
            // becomes an arc.
            if (sAng == eAng) {
                val c = EllipseShape()
                c.center = transformPoint(cx, cy)
                // Only the radius is scaled. Aspect ratio and rotation are unit conversions, not
                // coordinates.
                c.radius = r * scale
                c.aspectRatio = ratio * ASPECT_RATIO_UNIT
                c.rotationAngle = rot * ARC_RESOLUTION
                c.penColor = header.colorFor(type)
                c.dashPattern = header.dashFor(dash)
                c.auxiliaryLine = header.isAuxiliaryLine(type, dash)
                c.penWidth = 1.0f
                c.penType = pen
                arcEntity = c
            } else {
                val a = EllipseArcShape()
                a.center = transformPoint(cx, cy)
                a.radius = r * scale
                a.aspectRatio = ratio * ASPECT_RATIO_UNIT
                a.startAngle = sAng * ARC_RESOLUTION
                val sw = eAng * ARC_RESOLUTION - a.startAngle
                // A negative sweep means the arc crosses zero and is wrapped. For example, a start
                // of 300 and an end of 30 give -270, plus 360, for 90.
                a.sweepAngle = if (sw < 0) sw + 360 else sw
                a.rotationAngle = rot * ARC_RESOLUTION
                a.penColor = header.colorFor(type)
                a.dashPattern = header.dashFor(dash)
                a.auxiliaryLine = header.isAuxiliaryLine(type, dash)
                a.penWidth = 1.0f
                a.penType = pen
                arcEntity = a
            }
            doc.addShape(arcEntity)
        }
        
        val textCount = header.textCount
        // All text records are read as one block of 24 bytes each. The string pool that follows is
        // read whole before any record is decoded, because records point into it.
        rbuf = ByteArray(24 * textCount)
        reader.read(rbuf, 0, rbuf.size) 
        val tbuf = ByteBuffer.wrap(rbuf)
        
        // Shift_JIS string pool that the text records point into
        val sjisBuf = ByteArray(header.textPoolEnd - header.textPoolStart)
        reader.read(sjisBuf, 0, sjisBuf.size) 
        
        for (j in 0 until textCount) {
            val bx = j * 24
            val x1 = tbuf.order(ByteOrder.LITTLE_ENDIAN).getFloat(bx + 0)
            val y1 = tbuf.order(ByteOrder.LITTLE_ENDIAN).getFloat(bx + 4)
            val x2 = tbuf.order(ByteOrder.LITTLE_ENDIAN).getFloat(bx + 8)
            val y2 = tbuf.order(ByteOrder.LITTLE_ENDIAN).getFloat(bx + 12)
            val lcdLeft = tbuf.order(ByteOrder.LITTLE_ENDIAN).getShort(bx + 16).toInt() and 0xFFFF
            val lcdTop = tbuf.order(ByteOrder.LITTLE_ENDIAN).getShort(bx + 18).toInt() and 0xFFFF
            val charNum = tbuf.order(ByteOrder.LITTLE_ENDIAN).get(bx + 20).toInt() and 0xFF
            val pen = tbuf.order(ByteOrder.LITTLE_ENDIAN).get(bx + 21).toInt() and 0xFF
            val type = tbuf.order(ByteOrder.LITTLE_ENDIAN).get(bx + 22).toInt() and 0xFF
            
            val shape = TextEntity()
            shape.origin = transformPoint(x1, y1)
            val anchor = transformPoint(x2, y2)
            // charNum selects the pen size entry. Height becomes the font size and width / height
            // the horizontal stretch. For example, width 5.0 and height 4.0 give 1.25.
            val penSpec = penTable[charNum]
            shape.fontSize = penSpec.height
            shape.scaleX = (penSpec.width / shape.fontSize)
            shape.charSpacing = penSpec.space
            // The angle comes from the vector from the origin to the second point. Multiplying by
            // 180/π turns radians into degrees.
            shape.angle = anchor.minus(shape.origin).angle() * 57.29577951308232
            
            // The record's pair is combined the same way as the header tokens, lcdLeft + lcdTop *
            // 16. The pool start is subtracted, so a value equal to textPoolStart reads from index
            // 0.
            val offset = (lcdLeft + lcdTop * 16) - header.textPoolStart
            var length = 0
            // The string runs up to the first zero byte. With length 0, shape.text keeps its
            // default.
            while (sjisBuf[offset + length] != 0.toByte()) {
                length++
            }
            if (length > 0) {
                shape.text = String(sjisBuf.copyOfRange(offset, offset + length), sjis)
            }
            
            // Bit 0x20 of the type byte marks vertical text.
            shape.vertical = (type and 0x20) != 0
            // Colour and auxiliary status come from the pen entry's pen value, not from the
            // record's type byte.
            shape.color = header.colorFor(penSpec.pen)
            shape.auxiliaryLine = header.isAuxiliaryLine(penSpec.pen, 1)
            shape.penType = pen
            doc.addShape(shape)
        }
        
        rbuf = ByteArray(12)
        // Point records are 12 bytes. Only the two floats and the pen and type bytes at 8 and 9
        // are used.
        for (i in 0 until header.pointCount) {
            reader.read(rbuf, 0, rbuf.size)
            bufv = ByteBuffer.wrap(rbuf)
            val x = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(0)
            val y = bufv.order(ByteOrder.LITTLE_ENDIAN).getFloat(4)
            val pen = bufv.order(ByteOrder.LITTLE_ENDIAN).get(8).toInt() and 0xFF
            val type = bufv.order(ByteOrder.LITTLE_ENDIAN).get(9).toInt() and 0xFF
            val shape = CircleShape()
            shape.center = transformPoint(x, y)
            shape.colorIndex = header.colorFor(type)
            shape.auxiliaryLine = header.isAuxiliaryLine(type, 1)
            shape.penType = pen
            doc.addShape(shape)
        }

        // Layer names
        val layNames = ByteArray(256 * 8)
        // There are 256 slots of 8 bytes. A name ends at the first zero byte or fills all 8 bytes,
        // and an empty slot gives "".
        reader.read(layNames, 0, layNames.size)
        for (ii in 0 until 256) {
            var len = 0
            while (len < 8 && layNames[ii * 8 + len].toInt() != 0x00) len++
            if (len == 0) header.layerNames[ii] = ""
            else header.layerNames[ii] = String(layNames.copyOfRange(ii * 8, ii * 8 + len), sjis)
        }
        
        val groupNames = ByteArray(16 * 16)
        // There are 16 group slots of 16 bytes each, decoded the same way as the layer names.
        reader.read(groupNames, 0, groupNames.size)
        for (ii in 0 until 16) {
            var len = 0
            while (len < 16 && groupNames[ii * 16 + len].toInt() != 0x00) len++
            if (len == 0) header.groupNames[ii] = ""
            else header.groupNames[ii] = String(groupNames.copyOfRange(ii * 16, ii * 16 + len), sjis)
        }
        
        doc.setViewport(JwcViewport(header))
        reader.close()
    }
    
    /**
     * Applies the same scale to both axes, then adds the centred origin. This is the only place
     * file coordinates become paper coordinates.
     */
    fun transformPoint(x: Float, y: Float): Point2D = Point2D(x * scale + origin.x, y * scale + origin.y)
    private companion object {
        // These are multipliers for the raw arc fields. Since the sweep is wrapped by adding 360,
        // angles after ARC_RESOLUTION are handled as degrees.
        const val ARC_RESOLUTION = 1.52587890625e-05
        const val ASPECT_RATIO_UNIT = 0.0001
    }
}
