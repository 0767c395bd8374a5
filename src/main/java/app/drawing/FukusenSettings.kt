/*
 * Holds ten fukusenSuuchi values and a fukusenTome value, and prints them under the JWW field
 * names.
 */
package app.drawing

import java.util.Arrays

data class FukusenSettings(var fukusenSuuchi: DoubleArray = DoubleArray(10),
                           var fukusenTome: Double = 0.0 ) {
    // Text form uses the field names of the JWW format
    override fun toString(): String =
            "JWWFukusen(m_adFukusenSuuchi=" + Arrays.toString(fukusenSuuchi) +
                    ", m_dRyoygawaFukusenTomeDe=" + fukusenTome + ")"
}
