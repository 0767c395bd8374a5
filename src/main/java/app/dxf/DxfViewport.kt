/*
 * Supplies the viewport for a DXF drawing: the paper is the header's extents on a white
 * background. Shapes are filtered by one flat layer list, which the layer settings screen edits
 * and returns.
 */
package app.dxf

import android.content.Intent
import android.graphics.Color
import app.drawing.Figure
import app.drawing.LayerGroupData
import app.drawing.Viewport
import com.fenverex.jw_cadviewer.DXFLayerSettingActivity
import com.fenverex.jw_cadviewer.MainActivity

/**
 * Viewport over the DXF header extents, with a fixed scale of 1.0.
 */
class DxfViewport(header: DxfHeader): Viewport() {
    /**
     * Starts empty; acceptShape indexes it by penType, so it has to be filled before any shape is
     * tested.
     */
    var layers = ArrayList<LayerGroupData>()

    init {
        paperSize = header.extents
        drawingBackgroundColor = Color.WHITE
        drawOrder = 0
        if (0 != 0) {
            sortOrder = 0 / 10
        }
    }

    override fun getScale(): Double =
        1.0

    /**
     * penType must be a valid index into layers; an out-of-range value throws.
     */
    override fun acceptShape(shape: Figure): Boolean {
        return layers[shape.penType].show && !(hideAuxiliaryLines && shape.auxiliaryLine)
    }

    override fun openLayerSettings(activity: MainActivity) {
        activity.startActivityForResult(Intent(activity, DXFLayerSettingActivity::class.java).apply {
            // Request code 100, the same one JwwViewport uses.
            putParcelableArrayListExtra("layers", layers)
        }, 100)
    }

    override fun applyLayerSettings(data: Intent) {
        // Without a "layers" extra the current list is kept.
        layers = data.getParcelableArrayListExtra("layers") ?: layers
    }
}
