/*
 * Describes one layer: its name, color index, line type name and visibility, which toString
 * prints.
 */
package app.dxf

class DxfLayer(
    var name: String = "",
    var colorIndex: Int = 7,
    var lineType: String = "CONTINUOUS",
    var visible: Boolean = true
) {
    override fun toString(): String {
        return "DXFLayer($name, $colorIndex, $lineType, $visible)"
    }
}
