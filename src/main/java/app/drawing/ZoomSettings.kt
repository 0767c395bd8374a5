/*
 * Holds zoom state: a factor with an X/Y origin, a hanni factor with its own origin, and four
 * parallel arrays of zoom-jump data that default to eight slots each. equals, hashCode and
 * toString go by the contents of the arrays, not their identity, so two separately built instances
 * with the same numbers compare equal.
 */
package app.drawing

/**
 * ズームの設定を保持する
 */
class ZoomSettings
/**
 * ズーム設定の作成
 *
 * @param zoomFactor 倍率 (m_dBairitsu)
 * @param zoomOriginX 原点のX座標 (m_DPGenten_x)
 * @param zoomOriginY 原点のY座標 (m_DPGenten_y)
 * @param hanniFactor 範囲倍率 (m_dHanniBairitsu)
 * @param hanniOriginX 範囲の原点のX座標 (m_DPHanniGenten_x)
 * @param hanniOriginY 範囲の原点のY座標 (m_DPHanniGenten_y)
 * @param zoomJumpFactors ズームジャンプの倍率 (m_dZoomJumpBairitsu)
 * @param zoomJumpOriginX ズームジャンプの原点のX座標 (m_DPZoomJumpGenten_x)
 * @param zoomJumpOriginY ズームジャンプの原点のY座標 (m_DPZoomJumpGenten_y)
 * @param zoomJumpLayers ズームジャンプのレイヤグループ (m_nZoomJumpGLay)
 *
 */
(var zoomFactor: Double = 0.0,
 var zoomOriginX: Double = 0.0,
 var zoomOriginY: Double = 0.0,
 var hanniFactor: Double = 0.0,
 var hanniOriginX: Double = 0.0,
 var hanniOriginY: Double = 0.0,
 var zoomJumpFactors: DoubleArray = DoubleArray(8),
 var zoomJumpOriginX: DoubleArray = DoubleArray(8),
 var zoomJumpOriginY: DoubleArray = DoubleArray(8),
 var zoomJumpLayers: IntArray = IntArray(8)) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZoomSettings) return false
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which == would
        // not. Arrays are compared element by element, so arrays of different lengths are never
        // equal.
        return java.lang.Double.compare(zoomFactor, other.zoomFactor) == 0 && java.lang.Double.compare(zoomOriginX, other.zoomOriginX) == 0 && java.lang.Double.compare(zoomOriginY, other.zoomOriginY) == 0 && java.lang.Double.compare(hanniFactor, other.hanniFactor) == 0 && java.lang.Double.compare(hanniOriginX, other.hanniOriginX) == 0 && java.lang.Double.compare(hanniOriginY, other.hanniOriginY) == 0 && zoomJumpFactors.contentEquals(other.zoomJumpFactors) && zoomJumpOriginX.contentEquals(other.zoomJumpOriginX) &&
                zoomJumpOriginY.contentEquals(other.zoomJumpOriginY) && zoomJumpLayers.contentEquals(other.zoomJumpLayers)
    }

    override fun hashCode(): Int {
        // Each double is folded into an Int by XOR-ing its upper and lower 32 bits. For 1.0 the
        // bits are 0x3FF0000000000000, which folds to 0x3FF00000. The hash follows the same
        // bit-level equality that Double.compare uses in equals.
        var longBits = java.lang.Double.doubleToLongBits(zoomFactor)
        var result = (longBits xor longBits.ushr(32)).toInt()
        var temp = java.lang.Double.doubleToLongBits(zoomOriginX)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(zoomOriginY)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(hanniFactor)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(hanniOriginX)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(hanniOriginY)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        // Arrays.hashCode hashes the contents, which keeps the hash in line with contentEquals in
        // equals.
        result = 31 * result + java.util.Arrays.hashCode(zoomJumpFactors)
        result = 31 * result + java.util.Arrays.hashCode(zoomJumpOriginX)
        result = 31 * result + java.util.Arrays.hashCode(zoomJumpOriginY)
        result = 31 * result + java.util.Arrays.hashCode(zoomJumpLayers)
        return result
    }

    override fun toString(): String {
        // The labels are the names listed in the constructor doc, under the JWWZoom prefix.
        // contentToString prints the array elements rather than the array references.
        return "JWWZoom(m_dBairitsu=$zoomFactor, m_DPGenten_x=$zoomOriginX, m_DPGenten_y=$zoomOriginY, m_dHanniBairitsu=$hanniFactor, m_DPHanniGenten_x=$hanniOriginX, m_DPHanniGenten_y=$hanniOriginY, m_dZoomJumpBairitsu=${zoomJumpFactors.contentToString()}, m_DPZoomJumpGenten_x=${zoomJumpOriginX.contentToString()}, m_DPZoomJumpGenten_y=${zoomJumpOriginY.contentToString()}, m_nZoomJumpGLay=${zoomJumpLayers.contentToString()})"
    }
}
