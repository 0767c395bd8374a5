package app.drawing

/**
 * JWW プリンタ設定。
 *
 * @param width        nWid
 * @param originX      m_DPPrtGenten_x
 * @param originY      m_DPPrtGenten_y
 * @param magnification m_dPrtBairitsu
 * @param printSet     m_nPrtSet
 */
 data class PrinterSettings(
    var width: Int = 0,
    var originX: Double = 0.0,
    var originY: Double = 0.0,
    var magnification: Double = 0.0,
    var printSet: Int = 0,
) {
    /**
     * Replaces the data class's generated toString so the output uses the m_ field names.
     */
    override fun toString(): String =
        "JWWPrinter(nWid=$width, m_DPPrtGenten_x=$originX, m_DPPrtGenten_y=$originY, " +
            "m_dPrtBairitsu=$magnification, m_nPrtSet=$printSet)"
}
