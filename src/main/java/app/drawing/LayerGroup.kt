/*
 * Group record with its own state, protection, write-layer position, scale denominator and name,
 * plus an array of layers.
 */
package app.drawing

data class LayerGroup (
         var state        : Int,
         var writeLayerPos: Int,
         var scaleDenominator : Double,
         var protect      : Int,
         var layers       : Array<Layer>,
         var name         : String        ) {
    /**
     * The default group gets 16 separate Layer objects, so changing one never affects another.
     */
    constructor(): this(0, 0,0.0, 0, Array(16) { Layer()}, "") {}

    override fun toString(): String {
        return "JWWLayerGroup(mState=$state, mWriteLayerPos=$writeLayerPos, " +
                "mScaleDenominator=$scaleDenominator, mProtect=$protect, " +
                "mLayers=${java.util.Arrays.toString(layers)}, mName=${name})"
    }

}
