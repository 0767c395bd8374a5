/*
 * Builds the sixteen labels once, each from its index's hex digit in upper case, so index 10 gets
 * "A".
 */
package app.drawing

/**
 * Row labels of a 16-row layer list: 0-9, then A-F.
 */
object IndexLabels {
    val labels = Array(16) { Integer.toHexString(it).uppercase() }
}
