/*
 * Holds a pair of doubles, x and y, as a mutable value with field-by-field equality, a hash built
 * from their bit patterns and a readable text form.
 */
package app.drawing

/**
 * 天空図の設定を保持する
 */
class JwwTenkuuZu
/**
 * 天空図の設定の作成
 *
 * @param x m_dTenkuuZuLevel の値
 * @param y m_dTenkuuZuEnkoD の値
 */
(var x: Double = 0.0,
 var y: Double = 0.0) {

    // Double.compare makes NaN equal to itself and tells 0.0 apart from -0.0, matching the
    // bit-based hashCode.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JwwTenkuuZu) return false
        return java.lang.Double.compare(x, other.x) == 0 && java.lang.Double.compare(y, other.y) == 0
    }

    override fun hashCode(): Int {
        // Folds each 64-bit pattern into 32 bits by XORing its halves, as Double.hashCode does.
        val longBits = java.lang.Double.doubleToLongBits(x)
        var result = (longBits xor longBits.ushr(32)).toInt()
        val temp = java.lang.Double.doubleToLongBits(y)
        // Multiplying by 31 before adding y makes the hash depend on order, so swapping x and y
        // usually changes it.
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        return result
    }

    override fun toString(): String {
        return "JWWTenkuuZu(m_dTenkuuZuLevel=$x, m_dTenkuuZuEnkoD=$y)"
    }
}
