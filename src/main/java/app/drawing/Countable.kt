package app.drawing

interface Countable {
    /**
     * Returns the implementer's item count. No range is enforced here.
     */
    fun count(): Int

    fun getColor(): Int = count()
}
