// Stand-in for androidx.appcompat.app.AlertDialog (AppCompat) and its Builder: the dialog is an android.app.AlertDialog
// made by android.app.AlertDialog.Builder.
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button

/**
 * Unlike AppCompat's, this wraps a Dialog rather than being one; only show and getButton are
 * offered.
 */
class AlertDialog(private val dialog: android.app.AlertDialog) {
    fun show() {
        dialog.show()
    }

    fun getButton(whichButton: Int): Button = dialog.getButton(whichButton)

    /**
     * Title and message take only resource ids and buttons only text, unlike AppCompat's
     * overloads.
     */
    class Builder(context: Context) {
        private val builder = android.app.AlertDialog.Builder(context)

        fun setTitle(titleId: Int): Builder {
            builder.setTitle(titleId)
            return this
        }

        fun setMessage(messageId: Int): Builder {
            builder.setMessage(messageId)
            return this
        }

        fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            builder.setPositiveButton(text, listener)
            return this
        }

        fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            builder.setNegativeButton(text, listener)
            return this
        }

        fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            builder.setNeutralButton(text, listener)
            return this
        }

        fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener?): Builder {
            builder.setOnCancelListener(onCancelListener)
            return this
        }

        fun setMultiChoiceItems(items: Array<out CharSequence>?, checkedItems: BooleanArray?,
                                listener: DialogInterface.OnMultiChoiceClickListener?): Builder {
            builder.setMultiChoiceItems(items, checkedItems, listener)
            return this
        }

        fun setView(view: View?): Builder {
            builder.setView(view)
            return this
        }

        fun create(): AlertDialog = AlertDialog(builder.create())
    }
}
