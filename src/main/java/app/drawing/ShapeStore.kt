package app.drawing

/**
 * Object holding a list of shapes.
 */
class ShapeStore {
    var shapes = ArrayList<Figure>()
    var selectableShapes = ArrayList<Figure>()
    var nodes = ArrayList<BitmapShape>()
    val all get() = shapes
    val entities get() = selectableShapes
    val bitmaps get() = nodes

    /**
     * Every shape goes into shapes. Filled shapes also go into selectableShapes, and unfilled
     * BitmapShapes into nodes, never both.
     */
    fun add(shape: Figure) {
        shapes.add(shape)
        if (shape.hasFill()) {
            selectableShapes.add(shape)
        } else if (shape is BitmapShape) {
            nodes.add(shape)
        }
    }

    fun add2(shape: Figure) = add(shape)

    /**
     * Modes 0 and 1 order by penType ascending; 2 and 3 swap the arguments for descending. Modes 0
     * and 2 cast to BitmapShape.
     */
    private class ShapeComparator<T>(private val mode: Int) : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return when (mode) {
                0 -> (a as BitmapShape).penType.compareTo((b as BitmapShape).penType)
                1 -> (a as Figure).penType.compareTo((b as Figure).penType)
                2 -> (b as BitmapShape).penType.compareTo((a as BitmapShape).penType)
                else -> (b as Figure).penType.compareTo((a as Figure).penType)
            }
        }
    }

    /**
     * Only the two side lists are sorted; shapes keeps insertion order.
     */
    fun sort(ascending: Boolean) {
        if (ascending) {
            nodes.sortWith(ShapeComparator<BitmapShape>(0))
            selectableShapes.sortWith(ShapeComparator<Figure>(1))
        } else {
            nodes.sortWith(ShapeComparator<BitmapShape>(2))
            selectableShapes.sortWith(ShapeComparator<Figure>(3))
        }
    }
}
