/*
 * Lets callers read a fill colour from any implementing type through one method.
 */
package app.drawing

interface Fillable {
    /**
     * Returns the implementer's fill colour.
     */
    fun getColor(): Int
}
