package app.drawing

/**
 * A point that can be used for snapping.
 *
 * @param point The coordinates in document space
 * @param flag Kind of the snap point.
 */
data class SnapPoint(
    val point: Point2D,
    val flag: Int
)
