/*
 * A Viewport with no layers. Every shape passes at scale 1, layer-setting results are ignored, and
 * asking for layer settings only shows the empty-layer message.
 */
package app.drawing

import android.content.Intent
import android.widget.Toast
import com.fenverex.jw_cadviewer.MainActivity
import com.fenverex.jw_cadviewer.R

/**
 * Viewport that accepts every shape.
 */
class DefaultViewport : Viewport() {
    /**
     * Scale is fixed at 1 and every shape is accepted, so nothing is filtered out.
     */
    override fun getScale(): Double {
        return 1.0
    }
    override fun acceptShape(shape: Figure): Boolean {
        return true
    }
    /**
     * Incoming intents are ignored.
     */
    override fun applyLayerSettings(data: Intent) {
    }

    /**
     * Only shows the empty-layer toast; the activity is not stored.
     */
    override fun openLayerSettings(activity: MainActivity) {
        // No activity is started, so nothing comes back to applyLayerSettings.
        Toast.makeText(activity, R.string.layer_empty, Toast.LENGTH_LONG).show()
    }
}
