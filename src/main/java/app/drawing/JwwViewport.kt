/*
 * Builds the layer view of a drawing document by copying its 16 groups, and the 16 layers of each,
 * into two flat lists. It then filters shapes by those show flags and scales by the selected
 * group. The lists go to the layer settings screen as parcelable extras, and applyLayerSettings
 * puts the returned lists in their place.
 */
package app.drawing

import android.content.Intent
import com.fenverex.jw_cadviewer.LayerSettingActivity
import com.fenverex.jw_cadviewer.MainActivity

class JwwViewport(doc: DrawingDocument) : Viewport() {
    var layerGroups = ArrayList<LayerGroupData>(16)
    var layers = ArrayList<LayerGroupData>(256)
    /**
     * Index into layerGroups whose scale getScale returns; it is taken from the document's
     * paperSizeIndex.
     */
    private var selectedGroup = 0

    init {
        paperSize = doc.paperSizes[doc.unitMode]
        var layerNumber = 0
        for (i in 0..15) {
            val group = doc.layers[i]
            val scale = group.scaleDenominator
            // A positive denominator becomes its reciprocal, so 100 gives 0.01; zero or a negative
            // value gives 1.0.
            layerGroups.add(LayerGroupData(
                    group.name,
                    group.state != 0,
                    if (scale > 0) 1.0 / scale else 1.0
            ))
            for (j in 0..15) {
                // layerNumber equals i * 16 + j here, so layers is filled group by group and index
                // g * 16 + l holds layer l of group g.
                val layer = doc.layers[layerNumber / 16].layers[layerNumber % 16]
                layers.add(LayerGroupData(layer.name, layer.state != 0))
                layerNumber++
            }
        }
        selectedGroup = doc.paperSizeIndex
        drawingBackgroundColor = doc.penTable.penColors[0]
        drawOrder = doc.currentLayer % 10
        if (drawOrder != 0) {
            sortOrder = drawOrder / 10
        }
    }

    override fun getScale(): Double =
        layerGroups[selectedGroup].scale

    override fun acceptShape(shape: Figure): Boolean {
        val penNumber = shape.penType
        // penType serves as the flat layer index, so 0x12 checks layer 2 and group 1; values
        // outside 0..255 are rejected before any list is indexed.
        return penNumber in 0..255 &&
                layers[penNumber].show &&
                layerGroups[penNumber / 16].show &&
                !(hideAuxiliaryLines && shape.auxiliaryLine)
    }

    override fun openLayerSettings(mainActivity: MainActivity) {
        val intent = Intent(mainActivity, LayerSettingActivity::class.java).apply {
            putParcelableArrayListExtra("layer_groups", layerGroups)
            putParcelableArrayListExtra("layers", layers)
            putExtra("selected_group", selectedGroup)
        }
        mainActivity.startActivityForResult(
                intent,
                100
        )
    }

    override fun applyLayerSettings(data: Intent) {
        layerGroups = data.getParcelableArrayListExtra("layer_groups") ?: layerGroups
        layers = data.getParcelableArrayListExtra("layers") ?: layers
        selectedGroup = data.getIntExtra("selected_group", 0)
    }
}
