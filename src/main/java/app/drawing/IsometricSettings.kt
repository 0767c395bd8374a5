/*
 * Mutable holder of ten numeric settings, five Int and five Double; the no-argument constructor
 * sets every one of them to zero.
 */
package app.drawing

data class IsometricSettings (
    var mode      : Int,
    var eyeInit   : Int,

    var eyeH1     : Int,
    var eyeH2     : Int,
    var eyeH3     : Int,
    var eyeZ1     : Double,
    var eyeY1     : Double,
    var eyeZ2     : Double,
    var eyeY2     : Double,
    var eyeV3     : Double
) {

    constructor() : this (
        0, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0, 0.0
    ) {}

    override fun toString(): String {
        // The labels differ from the property names, so match values in this text by their order.
        return "JWWIsometric(m_nMMTani3D=$mode, nEyeInit=$eyeInit, m_dEye_H_Ichi_1=$eyeH1, " +
               "m_dEye_H_Ichi_2=$eyeH2, m_dEye_H_Ichi_3=$eyeH3, m_dEye_Z_Ichi_1=$eyeZ1, " +
               "m_dEye_Y_Ichi_1=$eyeY1, m_dEye_Z_Ichi_2=$eyeZ2, m_dEye_Y_Ichi_2=$eyeY2, " +
               "m_dEye_V_Ichi_3=$eyeV3)"
    }

}
