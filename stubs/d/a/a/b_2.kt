// Stand-in for d.a.a.b_2, the notices dialog's close-button listener: it dismisses the dialog.
package d.a.a

import android.content.DialogInterface

class b_2(private val notices: f_2) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
