/*
 * Holds every added figure in shapes, in insertion order, and keeps two sublists beside it: filled
 * figures and unfilled BitmapShapes. sort reorders only those sublists by penType and leaves
 * shapes unchanged.
 */
package app.drawing

/**
 * Object holding a list of shapes.
 */
class ShapeStore {
    var shapes = ArrayList<Figure>()
    var filledShapes = ArrayList<Figure>()
    var bitmaps = ArrayList<BitmapShape>()

    /**
     * Every shape goes into shapes. Filled shapes also go into filledShapes, and unfilled
     * BitmapShapes into bitmaps, never both.
     */
    fun add(shape: Figure) {
        shapes.add(shape)
        if (shape.hasFill()) {
            filledShapes.add(shape)
        } else if (shape is BitmapShape) {
            bitmaps.add(shape)
        }
    }

    /**
     * Modes 0 and 1 sort by ascending penType, and modes 2 and 3 sort descending by swapping the
     * arguments. Modes 0 and 2 cast to BitmapShape, so each mode must be used with a list of the
     * matching element type.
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

    fun sort(ascending: Boolean) {
        if (ascending) {
            // sortWith is stable, so shapes with equal penType keep the order they were added in.
            bitmaps.sortWith(ShapeComparator<BitmapShape>(0))
            filledShapes.sortWith(ShapeComparator<Figure>(1))
        } else {
            bitmaps.sortWith(ShapeComparator<BitmapShape>(2))
            filledShapes.sortWith(ShapeComparator<Figure>(3))
        }
    }
}
