/*
 * Holds two sets of arrays, 257 and 33 long, filled with zeros and empty strings until a caller
 * fills them; no code here reads or writes them.
 */
package app.drawing

/**
 * Fixed-size tables: 257-entry arrays followed by 33-entry arrays.
 */
class ExtendedPenTables {
    /**
     * The sizes 257 and 33 are set only by these initial values. Every property is a var, so a
     * caller can replace an array with one of another size.
     */
    var penColors: IntArray = IntArray(257)
    var penWidths: IntArray = IntArray(257)
    /**
     * Strings start empty because the non-null element type needs a value.
     */
    var entryStrings: Array<String> = Array(257) { "" }
    var entryLengths: IntArray = IntArray(257)
    var entryPrefixes: IntArray = IntArray(257)
    var entryWeights: DoubleArray = DoubleArray(257)
    var groupCounts: IntArray = IntArray(33)
    var groupOffsets: IntArray = IntArray(33)
    var groupLimits: IntArray = IntArray(33)
    var groupBases: IntArray = IntArray(33)
    var groupNames: Array<String> = Array(33) { "" }
    var groupSizes: IntArray = IntArray(33)
    /**
     * Each of the 33 groups starts with 10 doubles.
     */
    var groupValues: Array<DoubleArray> = Array(33) { DoubleArray(10) }
}
