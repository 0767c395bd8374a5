/*
 * Plain data: fixed-size arrays, ten for each point field and three for each tangent, zeroed until
 * a caller fills them.
 */
package app.drawing

/**
 * The ten curve points (x, y, bulge, flag) and the start and end tangents read from a JWW header.
 */
class CurveTable {
    var xs = DoubleArray(10)
    var ys = DoubleArray(10)
    var bulges = DoubleArray(10)
    var flags = IntArray(10)
    var startTangents = DoubleArray(3)
    var endTangents = DoubleArray(3)
}
