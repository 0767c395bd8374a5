// Stand-in for d.a.a.d_2, the notices dialog's show listener: it paints the title divider in the dialog's divider colour
// when one is given.
package d.a.a

import android.app.AlertDialog
import android.content.DialogInterface

class d_2(private val notices: f_2, private val dialog: AlertDialog) : DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface) {
        if (notices.dividerColor != 0) {
            val id = dialog.context.resources.getIdentifier("titleDivider", "id", "android")
            if (id != 0) dialog.findViewById<android.view.View>(id)?.setBackgroundColor(notices.dividerColor)
        }
    }
}
