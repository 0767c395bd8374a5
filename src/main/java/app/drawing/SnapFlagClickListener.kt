/*
 * Turns three checkbox states into a snap bit mask, applies the mask to the CadView, and saves it
 * as snap_flag in the default shared preferences.
 */
package app.drawing

import android.content.DialogInterface
import androidx.preference.PreferenceManager
import com.fenverex.jw_cadviewer.CadView
import com.fenverex.jw_cadviewer.MainActivity
import com.fenverex.jw_cadviewer.R

class SnapFlagClickListener(private val activity: MainActivity,
                            private val snapFlags: BooleanArray) : DialogInterface.OnClickListener {
    /**
     * snapFlags needs at least three entries, or indexing it throws.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Index 0 sets 1, index 1 sets 2 and index 2 sets 0x80. For example, the first and third
        // checked give 0x81, which is 129.
        var snapFlag = 0
        if (snapFlags[0]) {
            snapFlag = snapFlag or 1
        }
        if (snapFlags[1]) {
            snapFlag = snapFlag or 2
        }
        if (snapFlags[2]) {
            snapFlag = snapFlag or 0x80
        }
        activity.findViewById<CadView>(R.id.cadView).snapFlag = snapFlag

        // The value is read back from the view, so what the view holds after the assignment is
        // what gets saved.
        snapFlag = activity.findViewById<CadView>(R.id.cadView).snapFlag
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        val editor = sharedPref.edit()
        editor.putInt("snap_flag", snapFlag)
        editor.apply()
    }
}
