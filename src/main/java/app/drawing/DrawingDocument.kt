/*
 * Holds the settings block of a drawing file and the lookups that turn pen and line-style indexes
 * into colors, widths and dash patterns. read fills every table from an MfcArchive in one fixed
 * sequence, so the order of reads must match the file exactly, and version decides which optional
 * blocks are present. getPenColor, getPenWidth and getLineDashes return file values only after
 * read has filled penTable and colorTable; before that they return whatever those tables held
 * initially.
 */
package app.drawing

import android.graphics.Color
import com.fenverex.jw_cadviewer.MfcArchive
import java.nio.charset.Charset

class DrawingDocument {
    var version = 0
    var unitMode = 0
    var paperSizeIndex = 0
    /**
     * Indexed by paperSizeIndex, and each entry lists the larger dimension first.
     */
    val paperSizes = listOf(
            Size2D(1189.0, 841.0), Size2D(841.0, 594.0), Size2D(594.0, 420.0), Size2D(420.0, 297.0),
            Size2D(297.0, 210.0), Size2D(210.0, 148.0), Size2D(210.0, 148.0), Size2D(148.0, 105.0),
            Size2D(1682.0, 1189.0), Size2D(2378.0, 1682.0), Size2D(3364.0, 2378.0),
            Size2D(4756.0, 3364.0), Size2D(10000.0, 7071.0), Size2D(50000.0, 35355.0),
            Size2D(100000.0, 70711.0)
    )
    /**
     * Sixteen groups of sixteen layers each, which read fills in place instead of replacing the
     * array.
     */
    var layers = Array(16) { LayerGroup() }
    var printOptions = IntArray(5)
    var sheet = PrinterSettings()
    var memori = JwwMemori()
    var shadow = ShadowParams()
    var tenkuuZu = JwwTenkuuZu()
    var drawSettings = IsometricSettings()
    var zoom = ZoomSettings()
    var mojiBg = JwwMojiBg()
    var fukusen = FukusenSettings()
    var penTable = PenInfo()
    var colorTable = ExtendedPenTables()
    var curves = CurveTable()
    var currentLayer = 0

    fun isAuxiliaryLine(i: Int, i2: Int): Boolean {
        // Either argument alone being 9 is enough, so (9, 0) and (3, 9) both return true.
        if (i == 9 || i2 == 9) {
            return true
        }
        return false
    }

    /**
     * Pens 0–9 come from penTable, and 100–356 map to colorTable.penColors[0..256]. Any other value
     * of 10 or more falls back to pen 0.
     */
    fun getPenColor(i: Int): Int {
        // A negative index also takes this branch and reaches penColors[i], where the array access
        // throws.
        if (i < 10) {
            return penTable.penColors[i]
        }
        if (i in 100..356) {
            return colorTable.penColors[i - 100]
        }
        return penTable.penColors[0]
    }


    /**
     * Example: 0 or 1 gives null, 5 gives lineStyles[3], 12 gives null, 17 gives
     * lineStyleWidths[1], and 20 or more gives null. The two tables hold the 8 and 4 styles that
     * read loads.
     */
    fun getLineDashes(i: Int): FloatArray? {
        if (i < 2) {
            return null
        }
        if (i < 10) {
            return penTable.lineStyles[i - 2].dashes
        }
        if (i < 16) {
            return null
        }
        return if (i < 20) {
            penTable.lineStyleWidths[i - 16].dashes
        } else null
    }

    /**
     * Uses the same index ranges as getPenColor. penWidths is filled in the same loop as penColors.
     */
    fun getPenWidth(i: Int): Float {
        return (if (i < 10) {
            penTable.penWidths[i]
        } else if (i in 100..356) {
            colorTable.penWidths[i - 100]
        } else {
            penTable.penWidths[0]
        }).toFloat()
    }

    fun getPenColor(i: Short) = getPenColor(i.toInt())
    /**
     * Byte is signed, so a stored value above 127 arrives negative and gets null.
     */
    fun getLineDashes(i: Byte) = getLineDashes(i.toInt())
    fun getPenWidth(i: Short) = getPenWidth(i.toInt())
    fun isAuxiliaryLine(i: Short, i2: Byte) = isAuxiliaryLine(i.toInt(), i2.toInt())
    fun isAuxiliaryLine(i: Short, i2: Int) = isAuxiliaryLine(i.toInt(), i2)

    @Throws(Exception::class)
    fun read(fs: MfcArchive) {
        val bytes = ByteArray(8)
        // The first eight bytes must decode to the signature, and otherwise the exception is
        // thrown before any field is assigned.
        fs.readBytes(bytes, 0, 8)
        var signature = String(bytes, Charset.forName("Shift_JIS"))
        if("JwwData." != signature)
            throw Exception("not Jww file")
        version = fs.readInt32()
        // This string is read only to move past it.
        fs.readCString()
        unitMode = fs.readInt32()
        paperSizeIndex =  fs.readInt32()

        // Each group record holds its own four values followed by state and protect for its
        // sixteen sub-layers, so the loops must stay nested in this order.
        for(i in 0..15) {
            val obj = layers[i]
            obj.state = fs.readInt32()
            obj.writeLayerPos = fs.readInt32()
            obj.scaleDenominator = fs.readDouble()
            obj.protect = fs.readInt32()
            for (a in 0..15) {
                val obj2 = obj.layers[a]
                obj2.state = fs.readInt32()
                obj2.protect = fs.readInt32()
            }
        }

        fs.seek(56)
        for(i in 0..4) {
            printOptions[i] = fs.readInt32()
        }

        fs.seek(4)
        sheet.width = fs.readInt32()
        sheet.originX = fs.readDouble()
        sheet.originY = fs.readDouble()
        sheet.magnification = fs.readDouble()
        sheet.printSet = fs.readInt32()

        memori.memoriMode = fs.readInt32()
        memori.hyoujiMin = fs.readDouble()
        memori.memoriX = fs.readDouble()
        memori.memoriY = fs.readDouble()
        memori.kijunTenX = fs.readDouble()
        memori.kijunTenY = fs.readDouble()

        // Names come after all numeric layer data: the 256 sub-layer names group by group, then
        // the 16 group names.
        for(i2 in 0..15) {
            for(i3 in 0..15) {
                layers[i2].layers[i3].name = fs.readCString()
            }
        }

        for(i2 in 0..15) {
            layers[i2].name = fs.readCString()
        }

        shadow.level = fs.readDouble()
        shadow.offset = fs.readDouble()
        shadow.flag = fs.readInt32()
        shadow.wallLevel =  fs.readDouble()

        // Files before version 300 lack this pair, so tenkuuZu keeps whatever it held before.
        if(version >= 300) {
            tenkuuZu.x = fs.readDouble()
            tenkuuZu.y = fs.readDouble()
        }

        drawSettings.mode = fs.readInt32()

        zoom.zoomFactor = fs.readDouble()
        zoom.zoomOriginX = fs.readDouble()
        zoom.zoomOriginY = fs.readDouble()
        zoom.hanniFactor = fs.readDouble()
        zoom.hanniOriginX = fs.readDouble()
        zoom.hanniOriginY = fs.readDouble()

        // Version 300 and later store eight jump entries that each include a layer value. Older
        // files store four without it, which leaves the upper slots and zoomJumpLayers untouched.
        if(version >= 300) {
            for(i in 0..7) {
                zoom.zoomJumpFactors[i] = fs.readDouble()
                zoom.zoomJumpOriginX[i] = fs.readDouble()
                zoom.zoomJumpOriginY[i] = fs.readDouble()
                zoom.zoomJumpLayers[i] = fs.readInt32()
            }
        } else {
            for(i in 0..3) {
                zoom.zoomJumpFactors[i] = fs.readDouble()
                zoom.zoomJumpOriginX[i] = fs.readDouble()
                zoom.zoomJumpOriginY[i] = fs.readDouble()
            }
        }

        if (version >= 300) {
            fs.seek(44)
            mojiBg.mojiBgValue = fs.readDouble()
            mojiBg.mojiBgCount = fs.readInt32()
        }

        for (i in 0..9) {
            fukusen.fukusenSuuchi[i] = fs.readDouble()
        }

        fukusen.fukusenTome = fs.readDouble()

        // 色は R, G, B の3バイトと未使用の1バイト
        for(i in 0..9) {
            // Masking with 255 turns each signed byte into 0–255, so byte -1 becomes 255.
            penTable.penColors[i] = Color.rgb(fs.readByte().toInt() and 255, fs.readByte().toInt() and 255, fs.readByte().toInt() and 255)
            fs.readByte()
            penTable.penWidths[i] = fs.readInt32()
        }

        for (i in 0..9) {
            penTable.printPenColors[i] = Color.rgb(fs.readByte().toInt() and 255, fs.readByte().toInt() and 255, fs.readByte().toInt() and 255)
            fs.readByte()
            penTable.printPenWidths[i] = fs.readInt32()
            // Each print pen record carries one more double than a screen pen record, the pattern
            // spacing.
            penTable.printPatternSpacing[i] = fs.readDouble()
        }

        for(i in 0..7) {
            // Each style reads its own record through its read method.
            penTable.lineStyles[i].read(fs)
        }
        for(i in 0..4) {
            val m = penTable.lineStyleRandoms[i]
            m.type = fs.readInt32()
            m.randSenWide = fs.readInt32()
            m.tokushuSenPich = fs.readInt32()
            m.prtRandSenWide = fs.readInt32()
            m.prtTokushuSenPich = fs.readInt32()
        }

        for(i in 0..3) {
            penTable.lineStyleWidths[i].read(fs)
        }

        // 使用しない値は読み飛ばす
        fs.readInt32()
        fs.readInt32()

        // currentLayer sits among skipped values, so every skip must remain for later fields to
        // line up.
        currentLayer = fs.readInt32()
        fs.readInt32()
        fs.readInt32()
        fs.readInt32()
        fs.readInt32()
        fs.readInt32()
        fs.readInt32()
        fs.readInt32()
        fs.readInt32()
        fs.readInt32()

        // From version 223, one extra integer is skipped before the eye settings.
        if (version >= 223) {
            fs.readInt32()
        }
        if (version >= 223) {
            drawSettings.eyeInit = fs.readInt32()
            drawSettings.eyeH1 = fs.readInt32()
            drawSettings.eyeH2 = fs.readInt32()
            drawSettings.eyeH3 = fs.readInt32()
            drawSettings.eyeZ1 = fs.readDouble()
            drawSettings.eyeY1 = fs.readDouble()
            drawSettings.eyeZ2 = fs.readDouble()
            drawSettings.eyeY2 = fs.readDouble()
            drawSettings.eyeV3 = fs.readDouble()
        }
        // Version 225 adds four doubles that are read and discarded.
        if (version >= 225) {
            fs.readDouble()
            fs.readDouble()
            fs.readDouble()
            fs.readDouble()
        }

        if (version >= 230) {
            fs.readInt32()
            // 色は読み捨てる
            Color.rgb(fs.readByte().toInt() and 255, fs.readByte().toInt() and 255, fs.readByte().toInt() and 255)
            fs.readByte()
        }
        // From version 420 the extended tables follow: 257 pen entries, 257 named entries, then 33
        // group records and 33 group names with ten values each. The 257 entries match the
        // 100..356 range used by the pen lookups.
        if (version >= 420) {
            var i = 0
            val tables = colorTable

            while (i <= 256) {
                tables.penColors[i] = Color.rgb(fs.readByte().toInt() and 255, fs.readByte().toInt() and 255, fs.readByte().toInt() and 255)
                fs.readByte()
                tables.penWidths[i] = fs.readInt32()
                i++
            }

            i = 0
            while (i <= 256) {
                tables.entryStrings[i] = fs.readCString()
                // entryLengths receives a packed color built the same way as the pen colors.
                tables.entryLengths[i] = Color.rgb(fs.readByte().toInt() and 255, fs.readByte().toInt() and 255, fs.readByte().toInt() and 255)
                fs.readByte()
                tables.entryPrefixes[i] = fs.readInt32()
                tables.entryWeights[i] = fs.readDouble()
                i++
            }

            i = 0
            while (i <= 32) {
                tables.groupCounts[i] = fs.readInt32()
                tables.groupOffsets[i] = fs.readInt32()
                tables.groupLimits[i] = fs.readInt32()
                tables.groupBases[i] = fs.readInt32()
                i++
            }

            i = 0
            while (i <= 32) {
                tables.groupNames[i] = fs.readCString()
                tables.groupSizes[i] = fs.readInt32()
                for (i3 in 0..9) {
                    tables.groupValues[i][i3] = fs.readDouble()
                }
                i++
            }
        }

        // The curve block is read for every version. It holds ten points with bulge and flag, then
        // eight discarded values, then three start and three end tangent values, after which read
        // returns.
        for (i6 in 0..9) {
            curves.xs[i6] = fs.readDouble()
            curves.ys[i6] = fs.readDouble()
            curves.bulges[i6] = fs.readDouble()
            curves.flags[i6] = fs.readInt32()
        }
        fs.readDouble()
        fs.readDouble()
        fs.readDouble()
        fs.readInt32()
        fs.readInt32()
        fs.readDouble()
        fs.readDouble()
        fs.readInt32()

        for(i7 in 0..2) {
            curves.startTangents[i7] = fs.readDouble()
        }
        for(i8 in 0..2) {
            curves.endTangents[i8] = fs.readDouble()
        }

    }

}
