/*
 * Holds the layer list, drawing extents and scale from a DXF header; an unknown layer name
 * resolves to index 0.
 */
package app.dxf

import app.drawing.Size2D

class DxfHeader {
    var layers = ArrayList<DxfLayer>()
    var extents = Size2D()
    var scale = DxfValue()

    fun findLayerIndex(layerName: String): Int {
        var index = layers.indexOfFirst { it.name == layerName }
        if (index < 0) index = 0
        return index
    }
}
