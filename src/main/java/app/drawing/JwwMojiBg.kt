package app.drawing

/**
 * Text background settings of a JWW drawing.
 *
 * @param mojiBgValue    Background value
 * @param mojiBgCount    Background setting number
 */
data class JwwMojiBg(
    var mojiBgValue: Double = 0.0,
    var mojiBgCount: Int = 0
) {
    /**
     * Labels use the m_dMojiBG and m_nMojiBG names, not the property names.
     */
    override fun toString(): String = "JWWMojiBG(m_dMojiBG=$mojiBgValue, m_nMojiBG=$mojiBgCount)"
}
