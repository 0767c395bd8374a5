package app.drawing

/**
 * A floating-point width/height pair.
 */
data class Size2D(var width: Double = 0.0, var height: Double = 0.0) {
    /**
     * Formats as "(width, height)", for example "(2.0, 3.5)".
     */
    override fun toString(): String = "($width, $height)"
}
