package app.drawing

import android.content.Context
import android.net.Uri

//
// CadDocument holds the shapes of a single loaded drawing
// together with its viewport.
//
class CadDocument {

    /**
     * The viewport starts as a DefaultTool and the store starts empty. settings, the measuring
     * line, stays null while measuring is off.
     */
    constructor(context: Context, uri: Uri?) {
        this.context  = context
        this.uri      = uri
        this.viewport = DefaultTool()
        this.shapes   = ShapeStore()
    }

    val             context: Context
    val             uri    : Uri?
    var settings           : MeasureLine? = null
    var viewport           : Viewport
        private set
    var shapes             : ShapeStore

    fun addShape(shape: Figure) {
        shapes.add2(shape)
    }

    fun setViewport(vp : Viewport) {
        // Shapes are re-sorted only for a nonzero sheet index, before the new viewport is stored.
        // The argument is true when zoomLevel is below 3.
        if (vp.sheetIndex != 0) {
            shapes.sort(vp.zoomLevel < 3)
        }
        viewport = vp
    }

}
