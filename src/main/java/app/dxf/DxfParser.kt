/*
 * Turns DXF entity records into drawing figures. readEntityBody reads group-code and value line
 * pairs into groupCodes until the next code 0, collecting vertices and dash lengths on the way.
 * createEntity then builds one figure from whatever groupCodes holds, through small accessors that
 * fall back to defaults when a code is missing or unparsable. Each figure takes its pen from its
 * layer name through header.findLayerIndex, and its color from resolveColor and colorTable. An
 * INSERT whose block is not yet in blockMap is parked in blockRefs, while a DIMENSION is only
 * built when its block is already known.
 */
package app.dxf

import android.graphics.Color
import android.util.SparseArray
import app.drawing.EllipseArcShape
import app.drawing.BlockInsert
import app.drawing.BoundingBox
import app.drawing.CadDocument
import app.drawing.CircleShape
import app.drawing.EllipseShape
import app.drawing.Figure
import app.drawing.LineShape
import app.drawing.Point2D
import app.drawing.Polyline
import app.drawing.SingleText
import app.drawing.TextEntity
import java.io.BufferedReader
import kotlin.math.abs

class DxfParser {

    var entityCount = 0
    /**
     * Size used for POINT entities: a positive value is an absolute radius, a negative one is a
     * percentage of header.scale, and zero leaves the circle's own radius.
     */
    var pointSize = 0.0
    /**
     * Holds the most recent value for each group code of the entity being read; a repeated code
     * overwrites the earlier value, so only the last vertex or dash length stays here.
     */
    val groupCodes = SparseArray<String>()
    /**
     * POLYLINE reads this vertex list as it stands; nothing in this class adds to it.
     */
    val pointList = ArrayList<Point2D>()
    /**
     * readEntityBody pushes a vertex here each time a new group 10 arrives; the first push holds
     * the point stored before that group, so consumers start at index 1 and add the last vertex
     * from groupCodes.
     */
    val lwPointList = ArrayList<Point2D>()
    /**
     * Maps a block name (group 2) to the index passed to BlockInsert.attachTo.
     */
    val blockMap = HashMap<String, Int>()
    /**
     * Holds INSERT figures whose block name was not in blockMap when they were read, each paired
     * with that name for later attachment.
     */
    val blockRefs = ArrayList<Pair<BlockInsert, String>>()
    var extents = BoundingBox()
    val header = DxfHeader()
    /**
     * Dash pattern for each line type name; a name that is not in the map yields null.
     */
    val lineTypes = HashMap<String, FloatArray?>()
    /**
     * Absolute values of every group 49 read, in reading order.
     */
    val dashLengths = ArrayList<Float>()
    /**
     * Colors for indices 0 to 9; index 0 is transparent, and resolveColor turns any index from 10
     * to 255 into white.
     */
    val colorTable = arrayListOf(
        Color.TRANSPARENT,
        Color.RED,
        Color.YELLOW,
        Color.GREEN,
        Color.CYAN,
        Color.BLUE,
        Color.MAGENTA,
        Color.WHITE,
        Color.rgb(128, 128, 128),
        Color.rgb(192, 192, 192)
    )

    /**
     * Builds the figure for one entity type from the current groupCodes. It returns null for
     * unhandled types and for a DIMENSION whose block is unknown. Every branch takes its layer
     * from group 8 and its color from group 62, and a color of 0 also sets colorMode to 1.
     */
    fun createEntity(entityName: String, doc: CadDocument): Figure? {
        when (entityName) {
            "INSERT" -> {
                val blockName = getBlockName()
                val insertObj = BlockInsert()
                // A block name already in blockMap is attached immediately.
                if (blockMap.containsKey(blockName)) {
                    val blockIndex = blockMap[getBlockName()]!!
                    insertObj.attachTo(blockIndex, doc.viewport)
                } else {
                    // the block is defined later; resolved once it has been read
                    blockRefs.add(Pair(insertObj, blockName))
                }
                insertObj.origin = readPoint(0)
                // Missing or unparsable scale factors in groups 41 and 42 default to 1.0, not 0,
                // so the insert keeps its size.
                insertObj.scaleX = groupCodes[41]?.trim()?.toDoubleOrNull() ?: 1.0
                insertObj.scaleY = groupCodes[42]?.trim()?.toDoubleOrNull() ?: 1.0
                // Rotation is read from group 50 as stored, without conversion.
                insertObj.rotation = readAngle(0)
                insertObj.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    insertObj.colorMode = 1
                }
                // The resolved color is stored in the insert's layer field.
                insertObj.layer = resolveColor(colorIndex, insertObj.penType)
                return insertObj
            }

            "LEADER" -> {
                val leaderLine = Polyline()
                leaderLine.closed = false
                // Vertices are gathered as for LWPOLYLINE: the stored entries from index 1, then
                // the last group 10/20 still in groupCodes; the leader stays open.
                for (i in 1 until lwPointList.size) {
                    leaderLine.points.add(lwPointList[i])
                }
                leaderLine.points.add(readPoint(0))
                leaderLine.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    leaderLine.colorMode = 1
                }
                leaderLine.strokeColor = resolveColor(colorIndex, leaderLine.penType)
                leaderLine.strokeWidth = 0.0f
                leaderLine.dashPattern = lineTypes[getStringAt(6)]
                return leaderLine
            }

            "ARC" -> {
                val arc = EllipseArcShape()
                arc.center = readPoint(0)
                arc.radius = readDouble(40)
                arc.startAngle = readAngle(0)
                // Sweep is the end angle (group 51) minus the start angle (group 50), wrapped to
                // positive: start 350 and end 10 give -340, then 20.
                arc.sweepAngle = readAngle(1) - arc.startAngle
                if (arc.sweepAngle < 0.0) {
                    arc.sweepAngle += 360.0
                }
                arc.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    arc.colorMode = 1
                }
                arc.penColor = resolveColor(colorIndex, arc.penType)
                arc.penWidth = 0.0f
                arc.dashPattern = lineTypes[getStringAt(6)]
                return arc
            }

            "CIRCLE" -> {
                // A CIRCLE becomes an EllipseShape centered at groups 10/20, with its radius from
                // group 40.
                val circle = EllipseShape()
                circle.center = readPoint(0)
                circle.radius = readDouble(40)
                circle.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    circle.colorMode = 1
                }
                circle.penColor = resolveColor(colorIndex, circle.penType)
                circle.penWidth = 0.0f
                circle.dashPattern = lineTypes[getStringAt(6)]
                return circle
            }

            "LINE" -> {
                val line = LineShape()
                // A line starts at groups 10/20 and ends at groups 11/21.
                line.start = readPoint(0)
                line.end = readPoint(1)
                line.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    line.colorMode = 1
                }
                line.strokeColor = resolveColor(colorIndex, line.penType)
                line.strokeWidth = 0.0f
                line.dashPattern = lineTypes[getStringAt(6)]
                return line
            }

            "TEXT" -> {
                return createText()
            }

            "MTEXT" -> {
                val mText = TextEntity()
                mText.origin = readPoint(0)
                // The scanner carries the output buffer, the read position, the slant from \Q and
                // the width factor from \W through the loop below.
                val scanner = DxfTextScanner()
                val text = getText()
                scanner.buffer.clear()
                scanner.position = 0
                // strip inline formatting codes and expand %% control codes
                while (scanner.position < text.length) {
                    // Each pass reads the character at scanner.position. A branch leaves position
                    // on the last character it consumed, and the increment at the bottom moves
                    // past it.
                    when (text[scanner.position]) {
                        '\\' -> {
                            scanner.position++
                            when (text.getOrNull(scanner.position)) {
                                'P' -> {
                                    scanner.buffer.append("\n")
                                }

                                '{' -> {
                                    scanner.buffer.append("{")
                                }

                                '}' -> {
                                    scanner.buffer.append("}")
                                }

                                '\\' -> {
                                    scanner.buffer.append("\\")
                                }

                                'Q' -> {
                                    scanner.value = scanner.parseNumber(text)
                                }

                                'W' -> {
                                    scanner.scale = scanner.parseNumber(text)
                                }

                                '~' -> {
                                    scanner.buffer.append(" ")
                                }

                                'A', 'C', 'H', 'T', 'f', 'p' -> {
                                    // These codes carry an argument that ends in ';', and the
                                    // argument is dropped: for \fArial;Hi, skipField stops on ';',
                                    // the loop steps past it, and only Hi is kept.
                                    scanner.skipField(text)
                                }

                                'O', 'L', 'S', 'l', 'o' -> {}
                                // A backslash at the very end of the text is kept as a literal
                                // character.
                                null -> {
                                    scanner.buffer.append("\\")
                                }
                                else -> {
                                    // Any other escaped character is copied without its backslash.
                                    scanner.buffer.append(text[scanner.position])
                                }
                            }
                        }

                        '%' -> {
                            scanner.position++
                            if (scanner.position >= text.length) {
                                scanner.buffer.append('%')
                            } else if (text[scanner.position] == '%') {
                                scanner.position++
                                when (text.getOrNull(scanner.position)) {
                                    null -> scanner.buffer.append("%%")
                                    '%' -> scanner.buffer.append('%')
                                    'C', 'c' -> scanner.buffer.append('\u03A6')
                                    'D', 'd' -> scanner.buffer.append('\u00B0')
                                    'P', 'p' -> scanner.buffer.append('\u00B1')
                                    else -> {
                                        scanner.buffer.append("%%")
                                        scanner.buffer.append(text[scanner.position])
                                    }
                                }
                            } else {
                                // A single sign is kept and the next character is read as usual.
                                scanner.buffer.append('%')
                                // Stepping back cancels the increment at the bottom: for 5%x,
                                // position returns to % and x is read next.
                                scanner.position--
                            }
                        }

                        '{', '}' -> {}
                        else -> {
                            scanner.buffer.append(text[scanner.position])
                        }
                    }
                    scanner.position++
                }
                mText.text = scanner.buffer.toString()
                mText.slantAngle = scanner.value
                mText.scaleX = scanner.scale
                mText.fontSize = readDouble(40)
                var p3 = readPoint(1)
                // 57.29577951308232 is 180/π, so the radian angle of the direction vector in
                // groups 11/21 becomes degrees; a missing vector reads as (0, 0).
                mText.angle = p3.angle() * 57.29577951308232
                mText.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    mText.colorMode = 1
                }
                mText.color = resolveColor(colorIndex, mText.penType)

                // map the MTEXT attachment point to the internal alignment index
                var at = when (readFlag(1)) {
                    // The attachment point in group 71 becomes row × 3 + column, with the top row
                    // 2 and the bottom row 0. So 1 gives 6, 5 gives 4, 9 gives 2, and 7 or any
                    // unlisted value gives 0.
                    0x1 -> {
                        6
                    }
                    0x2 -> {
                        7
                    }
                    0x3 -> {
                        8
                    }
                    0x4 -> {
                        3
                    }
                    0x5 -> {
                        4
                    }
                    0x6 -> {
                        5
                    }
                    0x8 -> {
                        1
                    }
                    0x9 -> {
                        2
                    }
                    else -> {
                        0
                    }
                }

                mText.alignment = at
                mText.boxWidth = readDouble(41)
                // alignment2 keeps only the column: alignment 7 gives 1.
                mText.alignment2 = mText.alignment % 3
                return mText
            }

            "DIMENSION" -> {
                // Unlike INSERT, a dimension whose block is not yet in blockMap is not deferred,
                // and the method returns null for it.
                var insertObj: BlockInsert? = null
                if (blockMap.containsKey(getBlockName())) {
                    insertObj = BlockInsert()
                    val blockIndex = blockMap[getBlockName()]!!
                    insertObj.attachTo(blockIndex, doc.viewport)
                    // The dimension block is placed at (0, 0).
                    insertObj.origin = Point2D()
                    insertObj.penType = header.findLayerIndex(getName())
                    val colorIndex = readColorIndex()
                    if (colorIndex == 0) {
                        insertObj.colorMode = 1
                    }
                    insertObj.layer = resolveColor(colorIndex, insertObj.penType)
                }
                return insertObj
            }

            "ATTRIB" -> {
                return createText()
            }

            "POINT" -> {
                val circle = CircleShape()
                circle.center = readPoint(0)
                var radius = pointSize
                if (radius > 0.0) {
                    // a positive size is used as is
                } else if (radius < 0.0) {
                    // a negative size is a percentage of the header scale
                    radius *= -1.0
                    // For example, pointSize -5 with header.scale.value 200 gives 5 / 100 × 200 =
                    // 10.
                    radius = radius / 100.0 * header.scale.value
                } else {
                    radius = 0.0
                }
                // A zero radius leaves whatever radius CircleShape starts with.
                if (radius > 0.0) {
                    circle.radius = radius
                }
                circle.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    circle.colorMode = 1
                }
                // For points, the resolved color goes into the circle's colorIndex field.
                circle.colorIndex = resolveColor(colorIndex, circle.penType)
                return circle
            }

            "SOLID" -> {
                val solid = Polyline()
                solid.closed = true
                // Corners are added as 1, 2, 4, 3 because SOLID stores its third and fourth
                // corners crosswise, and this order traces the outline. When corners 3 and 4
                // compare equal, the shape is a triangle of three points.
                solid.points.add(readPoint(0))
                solid.points.add(readPoint(1))
                val corner3 = readPoint(2)
                val corner4 = readPoint(3)
                solid.points.add(corner4)
                if (corner3 != corner4) {
                    solid.points.add(corner3);
                }
                solid.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    solid.colorMode = 1
                }
                solid.strokeColor = resolveColor(colorIndex, solid.penType)
                // The fill carries the resolved color.
                solid.fillColor = resolveColor(colorIndex, solid.penType)
                solid.strokeColor = 0
                solid.strokeWidth = 0.0f
                return solid
            }

            "LWPOLYLINE" -> {
                val pline = Polyline()
                // Bit 1 of group 70 closes the outline.
                pline.closed = (readFlag(0) and 1) != 0
                // With lwPointList empty at the start of this entity, vertices A, B and C push a
                // leftover point, then A, then B. The loop takes A and B, and readPoint(0) adds C,
                // which is still in groupCodes.
                for (i in 1 until lwPointList.size) {
                    pline.points.add(lwPointList[i])
                }
                pline.points.add(readPoint(0))
                pline.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    pline.colorMode = 1
                }
                pline.strokeColor = resolveColor(colorIndex, pline.penType)
                pline.strokeWidth = 0.0f
                pline.dashPattern = lineTypes[getStringAt(6)]
                return pline
            }

            "POLYLINE" -> {
                val polyline = Polyline()
                polyline.closed = (readFlag(0) and 1) != 0
                // Vertices come only from pointList; no point is taken from groupCodes.
                for (i in pointList.indices) {
                    polyline.points.add(pointList[i])
                }
                polyline.penType = header.findLayerIndex(getName())
                val colorIndex = readColorIndex()
                if (colorIndex == 0) {
                    polyline.colorMode = 1
                }
                polyline.strokeColor = resolveColor(colorIndex, polyline.penType)
                polyline.strokeWidth = 0.0f
                polyline.dashPattern = lineTypes[getStringAt(6)]
                return polyline
            }
        }
        // Unhandled entity names give null.
        return null
    }

    /**
     * Builds a SingleText for TEXT and ATTRIB. With groups 72 and 73 both 0, the text is anchored
     * at groups 10/20 with default alignment. Otherwise alignment is the mapped group 73 × 3 +
     * group 72: 73 = 3 and 72 = 1 give 7. The anchor is groups 11/21 when group 72 is below 3, and
     * the midpoint of both points otherwise.
     */
    fun createText(): Figure {
        if (readFlag(2) == 0 && readFlag(3) == 0) {
            val text = SingleText()
            text.origin = readPoint(0)
            text.text = getText()
            text.fontSize = readDouble(40)
            text.angle = readAngle(0)
            text.penType = header.findLayerIndex(getName())
            val colorIndex = readColorIndex()
            if (colorIndex == 0) {
                text.colorMode = 1
            }
            text.color = resolveColor(colorIndex, text.penType)
            return text
        } else {
            val alignment = readFlag(3)
            // Group 73 maps 2 to 1 and 3 to 2; 0, 1 and any other value map to 0.
            val hAlign = when (alignment) {
                0x2 -> {
                    1
                }
                0x3 -> {
                    2
                }
                else -> {
                    0
                }
            }
            val vAlign = readFlag(2)
            when {
                vAlign < 3 -> {
                    val text = SingleText()
                    text.origin = readPoint(1)
                    text.alignment = hAlign * 3 + vAlign
                    text.text = getText()
                    text.fontSize = readDouble(40)
                    text.angle = readAngle(0)
                    text.penType = header.findLayerIndex(getName())
                    val colorIndex = readColorIndex()
                    if (colorIndex == 0) {
                        text.colorMode = 1
                    }
                    text.color = resolveColor(colorIndex, text.penType)
                    return text
                }
                else -> {
                    // aligned/fit text: anchor at the midpoint of both alignment points
                    val text = SingleText()
                    val originPlus = readPoint(1) + readPoint(0)
                    text.origin = Point2D(originPlus.x * 0.5, originPlus.y * 0.5)
                    text.alignment = hAlign * 3 + vAlign
                    text.text = getText()
                    text.fontSize = readDouble(40)
                    text.angle = readAngle(0)
                    text.penType = header.findLayerIndex(getName())
                    val colorIndex = readColorIndex()
                    if (colorIndex == 0) {
                        text.colorMode = 1
                    }
                    text.color = resolveColor(colorIndex, text.penType)
                    return text
                }
            }
        }
    }

    /**
     * Reads one group: the code line parsed as an integer, or -1 at end of input or when it is not
     * a number, and the value line untrimmed, or empty at end of input.
     */
    fun readTag(reader: BufferedReader): Pair<Int, String> {
        val first = reader.readLine()?.trim()?.toIntOrNull() ?: -1
        val second = reader.readLine() ?: ""
        return Pair(first, second)
    }

    /**
     * Fills groupCodes from tag pairs until it reads code 0 or -1. It returns that terminating
     * pair, whose value is the next record's name when the code is 0.
     */
    fun readEntityBody(reader: BufferedReader, doc: CadDocument): Pair<Int, String> {
        var pair = readTag(reader)
        while (pair.first != -1 && pair.first != 0) {
            // a new group 10 starts the next vertex, so the current one is stored first
            if (pair.first == 10) {
                // readPoint(0) still sees the previous vertex's groups 10 and 20 here, because the
                // new value is stored just below.
                lwPointList.add(readPoint(0))
            }
            groupCodes.put(pair.first, pair.second)
            // Each group 49 appends its absolute value to dashLengths.
            if (pair.first == 49) {
                // readDouble(49) reads the value just stored, so this step must follow the put.
                dashLengths.add(abs(readDouble(49)).toFloat())
            }
            pair = readTag(reader)
        }
        return pair
    }

    fun readAngle(offset: Int): Double {
        // Angles come from group 50 plus offset; a missing or unparsable value gives 0.0.
        return groupCodes[50 + offset]?.trim()?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Maps a color code to an Android color. Code 256 takes the layer's color index, and 0 to 9
     * index colorTable. Negative codes, 10 to 255, codes above 256 and a missing layer all give
     * white. For example, code 256 on a layer with index 1 gives red.
     */
    fun resolveColor(colorCode: Int, layerIndex: Int): Int {
        return if (colorCode == 256) {
            if (header.layers.size <= layerIndex) {
                Color.WHITE
            } else {
                val colorIndex = header.layers[layerIndex].colorIndex
                if (colorIndex >= 256) {
                    Color.WHITE
                } else {
                    colorTable.getOrNull(colorIndex) ?: Color.WHITE
                }
            }
        } else if (colorCode < 0) {
            Color.WHITE
        } else if (colorCode < 256) {
            colorTable.getOrNull(colorCode) ?: Color.WHITE
        } else {
            Color.WHITE
        }
    }

    /**
     * Builds a point from groups 10+offset and 20+offset, so offset 1 reads 11/21; missing
     * coordinates are 0.0.
     */
    fun readPoint(offset: Int): Point2D {
        return Point2D(
            groupCodes[10 + offset]?.trim()?.toDoubleOrNull() ?: 0.0,
            groupCodes[20 + offset]?.trim()?.toDoubleOrNull() ?: 0.0
        )
    }

    fun readDouble(offset: Int): Double {
        return groupCodes[offset]?.trim()?.toDoubleOrNull() ?: 0.0
    }

    fun getName(): String {
        // Layer name from group 8, which every figure uses to pick its pen.
        return groupCodes[8] ?: ""
    }

    /**
     * A missing or unparsable group 62 gives 256, which resolveColor treats as the layer's color.
     */
    fun readColorIndex(): Int {
        return groupCodes[62]?.trim()?.toIntOrNull() ?: 256
    }

    /**
     * Flags come from group 70 plus offset, and are 0 when missing.
     */
    fun readFlag(offset: Int): Int {
        return groupCodes[offset + 70]?.trim()?.toIntOrNull() ?: 0
    }

    fun getText(): String {
        return groupCodes[1] ?: ""
    }

    fun readInt(offset: Int): Int {
        return groupCodes[offset]?.trim()?.toIntOrNull() ?: 0
    }

    fun getStringAt(offset: Int): String {
        return groupCodes[offset] ?: ""
    }

    fun getBlockName(): String {
        return groupCodes[2] ?: ""
    }
}
