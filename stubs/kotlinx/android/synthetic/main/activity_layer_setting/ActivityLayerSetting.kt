// Stand-in for kotlinx.android.synthetic.main.activity_layer_setting (Kotlin Android Extensions): the views of
// R.layout.activity_layer_setting that LayerSettingActivity names, looked up on the activity.
package kotlinx.android.synthetic.main.activity_layer_setting

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import com.fenverex.jw_cadviewer.R

/**
 * A missing id throws here; Kotlin synthetics would give null.
 */
val Activity.lstGroup: ListView
    get() = requireViewById(R.id.lstGroup)

val Activity.lstLayer: ListView
    get() = requireViewById(R.id.lstLayer)

val Activity.txtScale: TextView
    get() = requireViewById(R.id.txtScale)
