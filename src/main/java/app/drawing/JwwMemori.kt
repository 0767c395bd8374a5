/*
 * Holds six mutable tick mark settings of a JWW drawing, with toString replacing the data class
 * default by labels in m_ prefixed form.
 */
package app.drawing

/**
 * Tick mark (memori) settings of a JWW drawing.
 */
data class JwwMemori(
    var memoriMode: Int = 0,
    var hyoujiMin: Double = 0.0,
    var memoriX: Double = 0.0,
    var memoriY: Double = 0.0,
    var kijunTenX: Double = 0.0,
    var kijunTenY: Double = 0.0
) {
    override fun toString(): String =
        "JWWMemori(m_nMemoriMode=$memoriMode, m_dMemoriHyoujiMin=$hyoujiMin, m_dMemoriX=$memoriX, " +
            "m_dMemoriY=$memoriY, m_DpMemoriKijunTen_x=$kijunTenX, m_DpMemoriKijunTen_y=$kijunTenY)"
}
