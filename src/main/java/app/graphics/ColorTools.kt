/*
 * Reduces a colour to a single brightness number for comparisons.
 */
package app.graphics

object ColorTools {
    /**
     * Perceived brightness of an ARGB colour on a 0..765 scale (three times the luma), so black
     * is 0, white 765 and a grey level g gives 3g. Alpha is ignored.
     */
    fun brightness(color: Int): Int {
        val r = (color shr 16) and 0xff
        val g = (color shr 8) and 0xff
        val b = color and 0xff
        // Integer division truncates: pure red gives 76245 * 3 / 1000 = 228.
        return (r * 299 + g * 587 + b * 114) * 3 / 1000
    }
}
