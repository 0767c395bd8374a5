/*
 * Holds pen and line-style settings as arrays with value semantics. By default there are 10
 * entries each for pen color, pen width, print color, print width and print spacing, plus 8 line
 * styles, 5 random line styles and 4 width line styles; callers may pass other lengths. equals,
 * hashCode and toString work on array contents rather than references.
 */
package app.drawing

import java.util.Arrays

/**
 * JWW ペン設定。
 *
 * @param penColors   m_aPenColor
 * @param penWidths   m_anPenWidth
 * @param printPenColors     m_aPrtPenColor
 * @param printPenWidths     m_anPrtPenWidth
 * @param printPatternSpacing m_adPrtTenHankei
 * @param lineStyles  m_LineStyle
 * @param lineStyleRandoms   m_LineStyleRandom
 * @param lineStyleWidths    m_LineStyleW
 */
 class PenInfo(
    var penColors: IntArray = IntArray(10),
    var penWidths: IntArray = IntArray(10),
    var printPenColors: IntArray = IntArray(10),
    var printPenWidths: IntArray = IntArray(10),
    var printPatternSpacing: DoubleArray = DoubleArray(10),
    var lineStyles: Array<LineStyle> = Array(8) { LineStyle() },
    var lineStyleRandoms: Array<LineStyleRandom> = Array(5) { LineStyleRandom() },
    var lineStyleWidths: Array<LineStyle> = Array(4) { LineStyle() },
) {
    // Array properties compare by reference with ==, so equality is written out with
    // contentEquals.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PenInfo) return false
        // contentEquals checks length and then each element. The object arrays compare by
        // LineStyle and LineStyleRandom equals.
        return penColors contentEquals other.penColors &&
            penWidths contentEquals other.penWidths &&
            printPenColors contentEquals other.printPenColors &&
            printPenWidths contentEquals other.printPenWidths &&
            printPatternSpacing contentEquals other.printPatternSpacing &&
            lineStyles contentEquals other.lineStyles &&
            lineStyleRandoms contentEquals other.lineStyleRandoms &&
            lineStyleWidths contentEquals other.lineStyleWidths
    }

    // Combines the fields in the same order as equals. The arrays are mutable, so editing an
    // element changes the hash of an instance already stored in a hash set or map.
    override fun hashCode(): Int {
        var result = penColors.contentHashCode()
        result = 31 * result + penWidths.contentHashCode()
        result = 31 * result + printPenColors.contentHashCode()
        result = 31 * result + printPenWidths.contentHashCode()
        result = 31 * result + printPatternSpacing.contentHashCode()
        result = 31 * result + lineStyles.contentHashCode()
        result = 31 * result + lineStyleRandoms.contentHashCode()
        result = 31 * result + lineStyleWidths.contentHashCode()
        return result
    }

    // Labels each array with its key from the class documentation rather than the property name.
    override fun toString(): String =
        "JWWPenInfo(m_aPenColor=${penColors.contentToString()}, " +
            "m_anPenWidth=${penWidths.contentToString()}, " +
            "m_aPrtPenColor=${printPenColors.contentToString()}, " +
            "m_anPrtPenWidth=${printPenWidths.contentToString()}, " +
            "m_adPrtTenHankei=${printPatternSpacing.contentToString()}, " +
            "m_LineStyle=${lineStyles.contentToString()}, " +
            "m_LineStyleRandom=${lineStyleRandoms.contentToString()}, " +
            "m_LineStyleW=${lineStyleWidths.contentToString()})"
}
