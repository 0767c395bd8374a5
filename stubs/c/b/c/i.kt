// Stand-in for c.b.c.i, the minified AppCompat AlertDialog, with its Builder a_2 and the builder's params object;
// the dialog is an android.app.AlertDialog made by android.app.AlertDialog.Builder.
package c.b.c

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button

class i(private val dialog: AlertDialog) {
    fun show() {
        dialog.show()
    }

    /** getButton(which) */
    fun c(which: Int): Button = dialog.getButton(which)

    /** AlertController.AlertParams: what the builder gives the dialog. */
    class AlertParams(@JvmField val a: Context) {
        @JvmField var title: CharSequence? = null
        @JvmField var message: CharSequence? = null
        @JvmField var g: CharSequence? = null
        @JvmField var h: DialogInterface.OnClickListener? = null
        @JvmField var i: CharSequence? = null
        @JvmField var j: DialogInterface.OnClickListener? = null
        @JvmField var k: CharSequence? = null
        @JvmField var l: DialogInterface.OnClickListener? = null
        @JvmField var m: DialogInterface.OnCancelListener? = null
        @JvmField var o: Array<out CharSequence>? = null
        @JvmField var r: View? = null
        @JvmField var s: BooleanArray? = null
        @JvmField var t: Boolean = false
        @JvmField var w: DialogInterface.OnMultiChoiceClickListener? = null
    }

    class a_2(context: Context) {
        @JvmField val a = AlertParams(context)

        /** setTitle(titleId) */
        fun e(titleId: Int): a_2 {
            a.title = a.a.getText(titleId)
            return this
        }

        /** setMessage(messageId) */
        fun b(messageId: Int): a_2 {
            a.message = a.a.getText(messageId)
            return this
        }

        /** create() */
        fun a(): i {
            val builder = AlertDialog.Builder(a.a)
            a.title?.let { builder.setTitle(it) }
            a.message?.let { builder.setMessage(it) }
            a.g?.let { builder.setPositiveButton(it, a.h) }
            a.i?.let { builder.setNegativeButton(it, a.j) }
            a.k?.let { builder.setNeutralButton(it, a.l) }
            a.m?.let { builder.setOnCancelListener(it) }
            a.o?.let { items ->
                if (a.t) builder.setMultiChoiceItems(items, a.s, a.w)
                else builder.setItems(items, null)
            }
            a.r?.let { builder.setView(it) }
            return i(builder.create())
        }
    }
}
