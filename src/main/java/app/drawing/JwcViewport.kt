/*
 * Builds layer visibility from a CadHeader: 16 groups and 256 layers are copied into
 * LayerGroupData lists. acceptShape checks these for each shape, and getScale reads the selected
 * group's scale. openLayerSettings sends both lists and selectedGroup to LayerSettingActivity with
 * request code 100, and applyLayerSettings reads the same three extras back.
 */
package app.drawing

import android.content.Intent
import android.graphics.Color
import com.fenverex.jw_cadviewer.LayerSettingActivity
import com.fenverex.jw_cadviewer.MainActivity

/**
 * Manager object for layer visibility
 */
class JwcViewport (header: CadHeader): Viewport() {
    /* 16 layer groups */
    var layerGroups = ArrayList<LayerGroupData>(16)

    /* 256 layers, 16 per group */
    var layers = ArrayList<LayerGroupData>(256)
    var selectedGroup = 0

    init {
        paperSize = header.paperSizeFor()
        var index = 0
        // index runs from 0 to 255 across both loops, so group i owns layers 16i to 16i + 15.
        // Layers get scale 0.0, as only groups carry a scale.
        for (i in 0..15) { // 16 layer groups
            layerGroups.add(LayerGroupData(
                    header.groupNames[i],
                    header.groupVisible[i],
                    header.groupScales[i]
                ))
            for (j in 0..15){ // 16 layers per group
                layers.add(LayerGroupData(
                        header.layerNames[index],
                        header.layerVisible[index++],
                        0.0,
                    ))
            }
        }
        // Integer division: a layerTotal of 37 selects group 2.
        selectedGroup = header.layerTotal/16

        drawingBackgroundColor = Color.BLACK
        drawOrder = 0

    }

    override fun getScale(): Double {
        return layerGroups[selectedGroup].scale
    }

    override fun acceptShape(shape: Figure): Boolean {
        val pen = shape.penType
        // pen indexes the 256 layers directly, and pen / 16 is its group, so pen 37 is layers[37]
        // in group 2. A shape passes only when both are shown, and auxiliary lines are dropped
        // while hideAuxiliaryLines is set.
        val layer = pen/16
        return layers[pen].show && layerGroups[layer].show && (!hideAuxiliaryLines || !shape.auxiliaryLine)
    }

    @Suppress("DEPRECATION")
    override fun applyLayerSettings(data: Intent) {
        // A missing list extra keeps the current list, while a missing selected_group resets to 0.
        layerGroups = data.getParcelableArrayListExtra("layer_groups") ?: layerGroups
        layers = data.getParcelableArrayListExtra("layers") ?: layers
        selectedGroup = data.getIntExtra("selected_group", 0)
    }

    override fun openLayerSettings(activity: MainActivity) {
        val layerIntent = Intent(activity, LayerSettingActivity::class.java)
        layerIntent.putParcelableArrayListExtra("layer_groups", layerGroups)
        layerIntent.putParcelableArrayListExtra("layers", layers)
        layerIntent.putExtra("selected_group", selectedGroup)
        activity.startActivityForResult(layerIntent, 100)
    }

}
