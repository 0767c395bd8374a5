// Stand-in for d.a.a.c_2, the notices dialog's dismiss listener: it hands the dismissal on to the dialog's own listener.
package d.a.a

import android.content.DialogInterface

class c_2(private val notices: f_2) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        notices.onDismissListener?.onDismiss(dialog)
    }
}
