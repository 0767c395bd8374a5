/*
 * Mutable record of five Int line-style values; the no-argument constructor sets all of them to
 * zero, and toString prints them under labels that differ from the property names.
 */
package app.drawing

data class LineStyleRandom (
     var type : Int,
     var randSenWide : Int,
     var tokushuSenPich : Int,
     var prtRandSenWide : Int,
     var prtTokushuSenPich : Int
){
    constructor() : this(0,0,0,0,0) {}
    override fun toString(): String {
        return "JWWLineStyleRandom(m_alLType=$type, m_anRandSenWide=$randSenWide, " +
        "m_anTokushuSenPich=$tokushuSenPich, m_anPrtRandSenWide=$prtRandSenWide, " +
                "m_anPrtTokushuSenPich=$prtTokushuSenPich)"
    }

}
