/*
 * Layer record of state, protect and name, defaulting to zeros and an empty name.
 */
package app.drawing

data class Layer (
    var state  : Int,
    var protect: Int,
    var name   : String
) {
    constructor() : this( 0, 0,"") {}

    override fun toString(): String {
        return "JWWLayer(mState=$state, mProtect=$protect, mName=$name)"
    }
}
