package app.dxf

import android.content.Intent
import app.drawing.Figure
import app.drawing.LayerGroupData
import app.drawing.Viewport
import com.fenverex.jw_cadviewer.DXFLayerSettingActivity
import com.fenverex.jw_cadviewer.MainActivity

/**
 * Viewport over the DXF header extents, with a fixed scale of 1.0.
 */
class DxfLayerFilter(header: DxfHeader): Viewport() {
    var layers = ArrayList<LayerGroupData>()

    init {
        setPaperSize(header.extents)
        penIndex = -1
        sheetIndex = 0
        if (0 != 0) {
            zoomLevel = 0 / 10
        }
    }

    override fun getScale(): Double =
        1.0

    /**
     * penType must be a valid index into layers; an out-of-range value throws.
     */
    override fun acceptShape(shape: Figure): Boolean {
        return layers[shape.penType].show && !(hiddenLines && shape.auxiliaryLine)
    }

    override fun setActivity(activity: MainActivity) {
        activity.startActivityForResult(Intent(activity, DXFLayerSettingActivity::class.java).apply {
            putParcelableArrayListExtra("layers", layers)
        }, 100)
    }

    override fun handleIntent(data: Intent) {
        // Without a "layers" extra the current list is kept.
        layers = data.getParcelableArrayListExtra("layers") ?: layers
    }
}
