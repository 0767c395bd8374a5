/*
 * Holds a drawing's header state, such as element counts, scale, origin, text pool bounds, and
 * layer and group tables. It also maps numeric line types, pen colors and scale values to colors,
 * dash patterns and paper sizes. Every lookup indexes a fixed table from the header's own fields
 * and falls back to a default for values outside the mapped ranges.
 */
package app.drawing

import android.graphics.Color

class CadHeader{
    var lineCount = 0
    var arcCount = 0
    var textCount = 0
    var pointCount = 0

    var scaleIndex = 1
    var origin = Point2D(0.0, 0.0)
    var viewportSize = 518
    var textPoolStart = 0
    var textPoolEnd = 0

    var locked = false
    var hidden = false

    var layerTotal = 0

    /**
     * Layer tables have 256 entries and group tables 16. Each entry starts visible and unnamed,
     * and groups start at scale 1.0.
     */
    val layerVisible = Array(256){true}
    val layerNames = Array(256){""}

    val groupVisible = Array(16){true}
    val groupNames = Array(16){""}
    val groupScales = Array(16){1.0}

    /**
     * Paper sizes, width x height
     */
    val paperSizes = listOf(
        Size2D(1189.0, 841.0),  // A0
        Size2D(841.0, 594.0),   // A1
        Size2D(594.0, 420.0),   // A2
        Size2D(420.0, 297.0),   // A3
        Size2D(297.0, 210.0),   // A4
        Size2D(210.0, 148.0),   // A5
        Size2D(210.0, 148.0),   // A5
        Size2D(148.0, 105.0),   // A6
        Size2D(1682.0, 1189.0),   // 1/20
        Size2D(2378.0, 1682.0),   // 1/30
        Size2D(3364.0, 2378.0),   // 1/40
        Size2D(4756.0, 3364.0),   // 1/50
        Size2D(10000.0, 7071.0),  // 1/100
        Size2D(50000.0, 35355.0),  // 1/500
        Size2D(100000.0, 70711.0),  // 1/1000
    )
    /**
     * Index 0 is null, meaning a solid line; every other entry lists alternating on and off
     * lengths for a dash effect.
     */
    val dashPatterns = arrayOf(
        null,
        floatArrayOf(5f / 4f, 5f / 4f),
        floatArrayOf(5f / 2f, 5f / 2f),
        floatArrayOf(15f / 4f, 5f / 4f),
        floatArrayOf(15f / 4f, 5f / 4f, 5f / 4f, 5f / 4f),
        floatArrayOf(25f / 4f, 5f / 2f, 5f / 2f, 5f / 2f),
        floatArrayOf(13f / 4f, 5f / 4f, 5f / 4f, 5f / 4f, 5f / 4f, 5f / 4f),
        floatArrayOf(8f, 5f / 2f, 5f / 4f, 5f / 2f, 5f / 4f, 5f / 2f),
    )

    val layerColors = arrayOf(
                Color.CYAN,
                Color.BLACK,
                Color.GREEN,
                Color.YELLOW,
                Color.MAGENTA,
                Color.BLUE)

    /**
     * Types 1 to 6 select from layerColors by position, so 1 gives cyan; any other value gives
     * black.
     */
    fun colorFor(lineType: Int): Int = when (lineType) {
        in 1..6 -> layerColors[lineType-1]
        else -> Color.BLACK
    }
    /**
     * Type 9 reuses the first dashed pattern. Types 1 to 8 index from zero, so type 1 gives null
     * (solid) and type 2 gives 1.25/1.25.
     */
    fun dashFor(lineType: Int): FloatArray? = when (lineType) {
        9 -> dashPatterns[1]
        in 1..8 -> dashPatterns[lineType-1]
        else -> dashPatterns[0]
    }

    /**
     * A3 by default.
     */
    fun paperSizeFor(): Size2D
    {
        var index = 3
        // Scale indices below 5 index the list directly, so 0 to 4 give A0 to A4. Listed scales
        // select the larger sheets, so 50 gives 4756 x 3364, and an unlisted value such as 7 keeps
        // A3.
        if (scaleIndex < 5)
            index = scaleIndex
        else if (scaleIndex == 20)
            index = 8
        else if (scaleIndex == 30)
            index = 9
        else if (scaleIndex == 40)
            index = 10
        else if (scaleIndex == 50)
            index = 11
        else if (scaleIndex == 100)
            index = 12
        else if (scaleIndex == 500)
            index = 13
        else if (scaleIndex == 1000)
            index = 14
        return paperSizes[index]
    }

    /** Return true if the color/pen style marks an auxiliary line. */
    fun isAuxiliaryLine(color: Int, style: Int): Boolean
    {
        // Style 9 is the same type that dashFor maps to the first dashed pattern.
        return color == 7 || style == 9
    }
}
