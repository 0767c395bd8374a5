/*
 * Holds four mutable shadow values, and toString prints them under the labels written there rather
 * than under the property names.
 */
package app.drawing

data class ShadowParams (


    /** 影レベル */
    var level: Double = 0.0,

    /** 影移動量 */
    var offset: Double = 0.0,

    /** 影と9-15地フラグ */
    var flag: Int = 0,

    /** 壁面 影レベル */
    var wallLevel: Double = 0.0



){
    override fun toString(): String {
        return "JWWHikage(" +
                "m_dKageLevel=$level" +
                ", m_dKageIdo=$offset" +
                ", m_nKage9_15JiFlg=$flag" +
                ", m_dKabeKageLevel=$wallLevel" +
                ")"
    }

}
