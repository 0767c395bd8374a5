package app.drawing

import android.content.Context
import android.net.Uri

//
// CadDocument holds the shapes of a single loaded drawing
// together with its viewport.
//
class CadDocument {

    /**
     * The viewport starts as a DefaultViewport and the store starts empty. measureLine stays null
     * while measuring is off.
     */
    constructor(context: Context, uri: Uri?) {
        this.context  = context
        this.uri      = uri
        this.viewport = DefaultViewport()
        this.shapes   = ShapeStore()
    }

    val             context: Context
    val             uri    : Uri?
    var measureLine        : MeasureLine? = null
    var viewport           : Viewport
        private set
    var shapes             : ShapeStore

    fun addShape(shape: Figure) {
        shapes.add(shape)
    }

    fun setViewport(vp : Viewport) {
        // Shapes are re-sorted only for a nonzero draw order, before the new viewport is stored.
        // The argument is true when sortOrder is below 3.
        if (vp.drawOrder != 0) {
            shapes.sort(vp.sortOrder < 3)
        }
        viewport = vp
    }

}
