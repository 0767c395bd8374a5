package app.dxf

class DxfTextScanner {
    var position = 0
    var value = 0.0
    var scale = 1.0
    var buffer = StringBuilder()

    // Skips the argument of a formatting code up to the terminating ';'
    fun skipField(text: String) {
        // Steps off the code letter first and stops on the ';', which the caller's loop steps
        // past.
        position++
        while (position < text.length) {
            if (text[position] == ';') break
            position++
        }
    }

    // Reads the numeric argument of a formatting code up to the terminating ';'
    fun parseNumber(text: String): Double {
        val value = StringBuilder()
        position++
        while (position < text.length) {
            if (text[position] == ';') break
            value.append(text[position])
            position++
        }
        // An empty or non-numeric argument throws NumberFormatException; "\Q15;" yields 15.0.
        return value.toString().toDouble()
    }
}
