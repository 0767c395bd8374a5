/*
 * Holds a pen number with its width, height and spacing, compared by value so equal specs match in
 * hash-based collections.
 */
package app.drawing

/**
 * A pen with its width, height and spacing.
 */
class PenSpec (
    var pen: Int,
    var width: Double,
    var height: Double,
    var space: Double
    )
{
    /**
     * The doubles are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PenSpec) return false
        return pen == other.pen && width.compareTo(other.width) == 0 && height.compareTo(other.height) == 0 && space.compareTo(
            other.space
        ) == 0
    }

    override fun hashCode(): Int {
        var result = pen
        // Each double's 64 bits are folded into an int by XORing the high half into the low half,
        // then mixed in with multiplier 31.
        var temp = java.lang.Double.doubleToLongBits(width)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        temp = java.lang.Double.doubleToLongBits(height)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        temp = java.lang.Double.doubleToLongBits(space)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        return result
    }

    override fun toString(): String {
        return "JWCStringInfo(" +
                "mPen=" + pen +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", mSpace=" + space +
                ')'
    }
}
