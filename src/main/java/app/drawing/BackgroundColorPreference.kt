/*
 * Stores one of five fixed colour Ints. The summary and the dialog's checked row both come from
 * finding the stored Int in colors and taking the name at the same index.
 */
package app.drawing

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.preference.Preference
import android.util.AttributeSet
import com.fenverex.jw_cadviewer.R

/**
 * The "background_color" entry: a single-choice dialog of named colours. The choice is stored as
 * an Int, which MainActivity.onStart reads with getInt; nothing stored means white.
 */
@Suppress("DEPRECATION")
class BackgroundColorPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    /**
     * colors and names are matched by index, so the string array must list its names in this
     * order.
     */
    private val colors = intArrayOf(Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY, Color.rgb(255, 253, 208))
    private val names = context.resources.getStringArray(R.array.background_color_names)

    /**
     * A stored Int that is not in colors gives index -1, so getOrNull returns null and no summary
     * shows.
     */
    override fun getSummary(): CharSequence? = names.getOrNull(colors.indexOf(getPersistedInt(Color.WHITE)))

    override fun onClick() {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(names, colors.indexOf(getPersistedInt(Color.WHITE))) { dialog, which ->
                persistInt(colors[which])
                // notifyChanged makes the preference redraw with the new summary.
                notifyChanged()
                dialog.dismiss()
            }
            .show()
    }
}
